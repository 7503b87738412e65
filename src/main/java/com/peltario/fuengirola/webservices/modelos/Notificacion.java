/*
 * Notification record with an int id, a string idNotificacion, fecha, texts, link, imagen and a
 * leido flag.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Notificacion {

    public int id;
    public String idNotificacion;
    public String fecha;
    public String titulo;
    public String descripcion;
    public String link;
    public String imagen;
    public boolean leido;

}
