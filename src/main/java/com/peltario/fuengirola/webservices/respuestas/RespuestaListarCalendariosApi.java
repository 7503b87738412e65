/*
 * Holds the status fields plus a list of Calendario entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Calendario;

import java.util.ArrayList;

public class RespuestaListarCalendariosApi extends RespuestaGenericaApi {
    public ArrayList<Calendario> calendarios;

}
