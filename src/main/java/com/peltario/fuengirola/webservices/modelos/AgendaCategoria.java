/*
 * Serializable category for Agenda items, so an Agenda that holds one can be serialized too.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.io.Serializable;

public class AgendaCategoria implements Serializable {
    public Integer id;
    public String nombre;
    public Integer orden;
    public String color;
    public String icono;
}
