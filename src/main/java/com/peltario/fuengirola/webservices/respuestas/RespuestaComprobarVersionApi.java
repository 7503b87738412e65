/*
 * Holds the status fields plus an integer android value returned by a version check.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaComprobarVersionApi extends RespuestaGenericaApi {
    public int android;
}
