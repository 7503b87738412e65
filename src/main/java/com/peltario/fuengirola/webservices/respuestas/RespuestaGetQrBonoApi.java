/*
 * Holds the status fields plus a QR string, its type, an integer validez and an expiry date kept
 * as a string.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaGetQrBonoApi extends RespuestaGenericaApi {
    public String qr;
    public String tipoQr;
    public int validez;
    public String fechaExpiracion;
}
