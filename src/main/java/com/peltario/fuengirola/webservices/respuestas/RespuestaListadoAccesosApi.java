/*
 * Holds the status fields plus a list of Acceso entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Acceso;

import java.util.ArrayList;

public class RespuestaListadoAccesosApi extends RespuestaGenericaApi {
    public ArrayList<Acceso> accesos;

}
