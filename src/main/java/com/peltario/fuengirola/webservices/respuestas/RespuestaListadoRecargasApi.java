/*
 * Holds the status fields plus a list of Recarga entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Recarga;

import java.util.ArrayList;

public class RespuestaListadoRecargasApi extends RespuestaGenericaApi {
    public ArrayList<Recarga> recargas;

}
