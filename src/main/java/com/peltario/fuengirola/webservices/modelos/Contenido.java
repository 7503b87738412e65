/*
 * Plain content record with ids, texts, one imagen plus an imagenes array, orden, mostrar, link
 * and contact data.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Contenido {

    public String idContenido;
    public String seccionId;
    public String subseccion;
    public String fechaModificacion;
    public String titulo;
    public String entradilla;
    public String imagen;
    public String[] imagenes;
    public String descripcion;
    public int orden;
    public boolean mostrar;
    public String link;
    public String direccion;
    /**
     * latitud and longitud are strings here, unlike the double coordinates in CentroMunicipal and
     * Evento.
     */
    public String latitud;
    public String longitud;
    public String telefono;
    public String correo;

}
