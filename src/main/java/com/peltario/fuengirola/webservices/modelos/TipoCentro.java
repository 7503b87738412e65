/*
 * Centre type record with private fields, a three-argument constructor and getters only.
 */
package com.peltario.fuengirola.webservices.modelos;

public class TipoCentro {

    private String nombre;
    private Integer id;
    private String color;
    private Integer orden;
    private Boolean mostrar;

    /**
     * orden and mostrar are not parameters and have no setters, so getOrden and getMostrar return
     * null for every instance built here.
     */
    public TipoCentro(String nombre, Integer id, String color){
        this.nombre = nombre;
        this.id = id;
        this.color = color;
    }

    public String getNombre(){
        return this.nombre;
    }

    public Integer getId(){
        return this.id;
    }

    public String getColor() {
        return color;
    }

    public Integer getOrden() {
        return orden;
    }

    public Boolean getMostrar() {
        return mostrar;
    }
}
