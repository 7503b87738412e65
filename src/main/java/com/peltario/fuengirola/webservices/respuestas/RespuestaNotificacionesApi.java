/*
 * Pairs a nested status object with a list of Notificacion entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Notificacion;

import java.util.ArrayList;

public class RespuestaNotificacionesApi {
    public RespuestaGenericaApi respuesta;
    public ArrayList<Notificacion> notificaciones;
}
