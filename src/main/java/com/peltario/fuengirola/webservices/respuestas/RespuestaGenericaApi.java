/*
 * Holds the common status fields for API responses. Response types extend this class, hold an
 * instance in a field named respuesta, or do both.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaGenericaApi {

    public String funcion;
    public String error_mensaje;
    public String fecha;
    public String error;

}
