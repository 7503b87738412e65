/*
 * Response to creating an appointment: the shared status fields plus the new appointment's
 * identifier.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaAltaCitaPreviaApi extends RespuestaGenericaApi {
    public String idCitaPrevia;
}
