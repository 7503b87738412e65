/*
 * Has the same shape as the registration wrapper: a single nested status object, here for an
 * animal removal call.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaAnimalesBaja {
    public RespuestaGenericaApi respuesta;
}
