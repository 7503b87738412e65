/*
 * Holds the Clave, Tipo and Valor strings in public fields, with no behaviour.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Configuracion {

    public String Clave;
    public String Tipo;
    public String Valor;

}
