/*
 * Plain event record with content texts, images, a mostrar flag, double coordinates that default
 * to 0.0, and a link string.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Evento {
    public int id;
    public String idContenido;
    public String subseccion;
    public String fecha;
    public String titulo;
    public String entradilla;
    public String imagen;
    public String[] imagenes;
    public String descripcion;
    public boolean mostrar;
    public double longitud, latitud;
    public String link;
}
