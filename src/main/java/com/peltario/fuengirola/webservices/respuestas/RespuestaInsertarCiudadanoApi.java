/*
 * Holds the status fields plus the identifiers of a newly inserted citizen and their card.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaInsertarCiudadanoApi extends RespuestaGenericaApi{
    public String idCiudadano;
    public String idTarjeta;
}
