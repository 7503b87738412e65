/*
 * Pairs a nested status object with a list of topic names kept as plain strings.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.ArrayList;

public class RespuestaGetAllTopics {
    public RespuestaGenericaApi respuesta;
    public ArrayList<String> topics;
}
