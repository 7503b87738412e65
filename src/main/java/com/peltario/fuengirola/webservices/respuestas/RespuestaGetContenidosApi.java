/*
 * Holds the status fields plus a list of Contenido entries and an integer TotalRegistros count.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Contenido;

import java.util.ArrayList;

public class RespuestaGetContenidosApi extends RespuestaGenericaApi {
    public ArrayList<Contenido> contenidos;
    public int TotalRegistros;
}
