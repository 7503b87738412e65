/*
 * Pairs a nested status object with the list of Mascota entries returned by a listing call.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Mascota;

import java.util.ArrayList;

public class RespuestaAnimalesListar {
    public RespuestaGenericaApi respuesta;
    public ArrayList<Mascota> animales;
}
