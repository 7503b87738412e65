/*
 * Pairs a nested status object with a single token string.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaGetTokenCronos {
    public RespuestaGenericaApi respuesta;
    public String token;
}
