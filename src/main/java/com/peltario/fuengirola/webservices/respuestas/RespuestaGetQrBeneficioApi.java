/*
 * Holds the status fields plus a list of QR wrappers, each holding one qr string, and an integer
 * totalRegistros count.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.ArrayList;

public class RespuestaGetQrBeneficioApi extends RespuestaGenericaApi {
    public ArrayList<QR> array;
    public int totalRegistros;

    public class QR {
        public String qr;
    }
}
