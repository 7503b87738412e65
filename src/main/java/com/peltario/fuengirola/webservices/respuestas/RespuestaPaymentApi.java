/*
 * Pairs a nested status object with a DataRespuesta block holding a citizen identifier, a
 * localizador, a BigDecimal total, a URL string and a secured flag.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.math.BigDecimal;

public class RespuestaPaymentApi {
    public RespuestaGenericaApi respuesta;
    public DataRespuesta data;

    public class DataRespuesta {
        public String idCiudadano;
        public String localizador;
        public BigDecimal importeTotal;
        public String visitarUrl;
        public boolean secured;
    }
}
