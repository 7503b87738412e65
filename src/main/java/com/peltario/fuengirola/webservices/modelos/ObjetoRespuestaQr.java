/*
 * Pairs an identificadorQR string with its contenidoQR string.
 */
package com.peltario.fuengirola.webservices.modelos;

public class ObjetoRespuestaQr {
    public String identificadorQR;
    public String contenidoQR;
}
