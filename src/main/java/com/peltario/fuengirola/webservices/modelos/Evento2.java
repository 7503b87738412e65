/*
 * Event record with private fields, a constructor for the displayed texts and a Bitmap, and
 * read-only getters. With no setters, any field the constructor does not take keeps its initial
 * null.
 */
package com.peltario.fuengirola.webservices.modelos;

import android.graphics.Bitmap;

public class Evento2 {
    private Integer id;
    private String titulo;
    private String fechaInicio;
    private String fechaFin;
    private String descripcion;
    private Integer categoriaId;
    private String imagen;
    private String enlace;
    private Boolean mostrar;
    private Bitmap bitmap;

    /**
     * Sets titulo, both date strings, descripcion and bitmap. id, categoriaId, imagen, enlace and
     * mostrar stay null.
     */
    public Evento2(String titulo, String fechaInicio, String fechaFin, String descripcion, Bitmap bitmap){
        this.titulo = titulo;
        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaFin;
        this.descripcion = descripcion;
        this.bitmap = bitmap;
    }

    public String getTitulo(){
        return this.titulo;
    }

    public String getFechaInicio(){
        return this.fechaInicio;
    }

    public String getFechaFin(){
        return this.fechaFin;
    }

    public String getDescripcion(){
        return this.descripcion;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCategoriaId() {
        return categoriaId;
    }

    public String getImagen() {
        return imagen;
    }

    public String getEnlace() {
        return enlace;
    }

    /**
     * Returns a boxed Boolean that is null for objects built by the constructor, so unboxing it in
     * a condition throws NullPointerException.
     */
    public Boolean getMostrar() {
        return mostrar;
    }
}
