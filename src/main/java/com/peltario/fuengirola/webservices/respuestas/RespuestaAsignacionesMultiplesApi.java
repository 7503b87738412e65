/*
 * Holds the status fields inherited from the base response plus a list of Bono entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Bono;

import java.util.ArrayList;

public class RespuestaAsignacionesMultiplesApi extends RespuestaGenericaApi {
    public ArrayList<Bono> listaBonos;

}
