/*
 * Extends the base status fields and also nests a second status object in respuesta, alongside the
 * list of Cita entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Cita;

import java.util.ArrayList;

public class RespuestaGetCitasCiudadanoApi extends RespuestaGenericaApi{
    public ArrayList<Cita> citas;
    public RespuestaGenericaApi respuesta;
}
