/*
 * Centre record with public fields and getters. The constructor fills only the display texts and a
 * Bitmap, and leaves the other fields null.
 */
package com.peltario.fuengirola.webservices.modelos;

import android.graphics.Bitmap;

public class Centro {
    public Integer id;
    public String idCentro;
    public String idAmbito;
    public String nombre;
    public Integer categoriaId;
    public String imagen;
    public String enlace;
    public String fechaInicio;
    public String fechaFin;
    public String descripcion;
    public Boolean mostrar;
    public Bitmap bitmap;
    
    /**
     * Only nombre, descripcion, both date strings and bitmap are set. id, idCentro, idAmbito,
     * categoriaId, imagen, enlace and mostrar stay null until they are assigned directly.
     */
    public Centro(String nombre, String descripcion, String fechaInicio, String fechaFin, Bitmap bitmap){
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.fechaFin = fechaFin;
        this.fechaInicio = fechaInicio;
        this.bitmap = bitmap;


    }

    public String getNombre(){
        return this.nombre;
    }

    public String getDescripcion(){
        return this.descripcion;
    }

    public String getFechaFin(){
        return this.fechaFin;
    }

    public String getFechaInicio(){
        return this.fechaInicio;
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
     * Returns the boxed Boolean, which is null unless mostrar was assigned, so unboxing it in a
     * condition throws NullPointerException.
     */
    public Boolean getMostrar() {
        return mostrar;
    }
}
