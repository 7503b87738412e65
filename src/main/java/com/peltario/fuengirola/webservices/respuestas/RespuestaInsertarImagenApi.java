/*
 * Holds the status fields plus the nombreImagen string returned for an inserted image.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaInsertarImagenApi extends RespuestaGenericaApi{
    public String nombreImagen;
}
