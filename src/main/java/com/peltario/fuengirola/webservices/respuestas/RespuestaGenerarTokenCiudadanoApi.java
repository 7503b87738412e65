/*
 * Holds the status fields plus a citizen token and its expiry as a java.util.Date.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.Date;

public class RespuestaGenerarTokenCiudadanoApi extends RespuestaGenericaApi {
    public String token;
    public Date fechaCaducidad;
}
