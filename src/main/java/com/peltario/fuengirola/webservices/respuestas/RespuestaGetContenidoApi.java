/*
 * Holds the status fields plus one content item: text fields, contact data, a link, an integer
 * display order, a visibility flag and an array of image strings.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaGetContenidoApi extends RespuestaGenericaApi {
    public String idContenido;
    public String imagen;
    public String titulo;
    public String telefono;
    public String correo;
    public String descripcion;
    public String entradilla;
    public String link;
    public int orden;
    public String subseccion;
    public boolean mostrar;
    public String[] imagenes;
}
