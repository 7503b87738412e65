/*
 * Groups a list of saved payment cards with a generic API response that is held as a field rather
 * than inherited.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.ArrayList;

/**
 * Respuesta al obtener las tarjetas de pago
 *
 */

public class RespuestaTarjetasPagoToken {

    public ArrayList<Tarjeta> tarjetas;
    public RespuestaGenericaApi respuesta;

    /**
     * Non-static inner class, so creating a Tarjeta needs an enclosing RespuestaTarjetasPagoToken
     * instance.
     */
    public class Tarjeta {
        public int id;
        public String cardNumber;
        public String cardBrand;
        public int idPasarela;
        public String descripcionPasarela;
        public String identifier;
        public String merchantOrder;
        public String expiryDate;
        public boolean selected;
        public int diasRestantes;
    }
}
