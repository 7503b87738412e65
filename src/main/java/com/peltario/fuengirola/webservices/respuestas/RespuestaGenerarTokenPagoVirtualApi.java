/*
 * Holds the status fields plus a single token string for virtual payment.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaGenerarTokenPagoVirtualApi extends RespuestaGenericaApi {
    public String token;
}
