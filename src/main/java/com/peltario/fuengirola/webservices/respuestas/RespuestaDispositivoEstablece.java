/*
 * Adds no fields, so a device-registration call is answered with the base status fields alone.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaDispositivoEstablece extends RespuestaGenericaApi {

}
