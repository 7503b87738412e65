/*
 * Time slot record with names, a descripcion, a duracion string and an esCombinada flag.
 */
package com.peltario.fuengirola.webservices.modelos;

public class FranjaHoraria {
    public int id;
    public String nombre;
    public String nombreCorto;
    public String descripcion;
    public String duracion;
    public boolean esCombinada;
}
