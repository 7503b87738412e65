/*
 * Wraps a single nested status object for an animal registration call, instead of inheriting the
 * status fields.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaAnimalesAlta {
    public RespuestaGenericaApi respuesta;
}
