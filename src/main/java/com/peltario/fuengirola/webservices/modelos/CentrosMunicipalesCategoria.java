/*
 * Category record with capitalised field names except orden. The constructor sets every field
 * except Icono, which stays null.
 */
package com.peltario.fuengirola.webservices.modelos;

public class CentrosMunicipalesCategoria {
    public int CentrosMunicipalesCategoriaId;
    public String Color;
    public boolean Mostrar;
    public String Nombre;
    public int orden;
    public String Icono;

    public CentrosMunicipalesCategoria(int CentrosMunicipalesCategoriaId, String color, boolean mostrar, String nombre, int orden) {
        this.CentrosMunicipalesCategoriaId = CentrosMunicipalesCategoriaId;
        Color = color;
        Mostrar = mostrar;
        Nombre = nombre;
        // this. is required here because the parameter orden shadows the field of the same name.
        // Without it, the parameter would be assigned to itself.
        this.orden = orden;
    }
}
