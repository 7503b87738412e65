/*
 * Holds the status fields plus the consultaBonos list of Bono entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Bono;

import java.util.ArrayList;

public class RespuestaConsultaBonosApi extends RespuestaGenericaApi {
    public ArrayList<Bono> consultaBonos;

}
