/*
 * Discount record with private fields that the constructor sets once and getters read. The class
 * has no setters.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Descuento {
    private String establecimiento;
    private String descuento;
    private String descripcion;
    private String valido;
    private String imagen;

    /**
     * imagen is not a parameter and has no setter, so getImagen returns null for every instance
     * built through this constructor.
     */
    public Descuento(String establecimiento, String descuento, String descripcion, String valido){
        this.establecimiento = establecimiento;
        this.descuento = descuento;
        this.descripcion = descripcion;
        this.valido = valido;

    }

    public String getEstablecimiento(){return this.establecimiento;}
    public String getDescuento(){return this.descuento;}
    public String getDescripcion(){return this.descripcion;}
    public String getValido(){return this.valido;}

    public String getImagen() {
        return imagen;
    }
}
