/*
 * Product record with idBono, names, date strings and a BigDecimal precio.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.math.BigDecimal;

public class Producto {

    public String idBono;
    public String nombre;
    public String centro;
    public String fechaInicio;
    public String fechaFin;
    public String fecha;
    public BigDecimal precio;

}
