/*
 * Extends the generic API response with a list of Evento items and a record count.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Evento;

import java.util.ArrayList;

public class RespuestaSelectAllEventosApi extends RespuestaGenericaApi {

    public int TotalRegistros;
    public ArrayList<Evento> array;
}
