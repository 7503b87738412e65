/*
 * Does not extend the base response; it pairs a nested status object with a list of operations.
 * Each operation carries a uuid, descriptive names, a date string, a BigDecimal importe, a
 * java.util.Date fechaUso and a caducada flag.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class RespuestaListadoOperacionesEcommerce {
    public RespuestaGenericaApi respuesta;
    public ArrayList<Operacion> operaciones;


    public class Operacion {
        public String uuid;
        public String descripcion;
        public String ambitoNombre;
        public String establecimientoNombre;
        public String fecha;
        public BigDecimal importe;
        public Date fechaUso;
        public boolean caducada;

    }
}
