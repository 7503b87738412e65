/*
 * Holds pax as an int, and importe, ruido, tarifa, fecha and caducidad as strings.
 */
package com.peltario.fuengirola.webservices.modelos;

public class ContenidoQR {

    public int pax;
    public String importe;
    public String ruido;
    public String tarifa;
    public String fecha;
    public String caducidad;
}
