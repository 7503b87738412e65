/*
 * Adds no fields, so a password change is answered with the base status fields alone.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaModificarPasswordApi extends RespuestaGenericaApi {

}
