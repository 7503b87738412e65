/*
 * Generic API response extended with a record count and a list of EventosCategoria items.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.EventosCategoria;

import java.util.ArrayList;

public class RespuestaSelectAllEventosCategoriasApi extends RespuestaGenericaApi {

    public int TotalRegistros;
    public ArrayList<EventosCategoria> array;

}
