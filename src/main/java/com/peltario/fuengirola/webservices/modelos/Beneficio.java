/*
 * Plain record with an int id, titulo and descripcion strings, an int orden and a mostrar flag.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Beneficio {
    public int id;
    public String titulo;
    public String descripcion;
    public int orden;
    public boolean mostrar;
}
