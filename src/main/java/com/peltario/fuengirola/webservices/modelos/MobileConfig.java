/*
 * A nombre and valor pair of strings, with no behaviour.
 */
package com.peltario.fuengirola.webservices.modelos;

public class MobileConfig {
    public String nombre;
    public String valor;
}
