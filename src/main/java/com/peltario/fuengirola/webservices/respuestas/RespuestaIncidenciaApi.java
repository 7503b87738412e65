/*
 * Adds no fields, so an incident call is answered with the base status fields alone.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaIncidenciaApi extends RespuestaGenericaApi {

}
