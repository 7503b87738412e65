/*
 * Category record whose public fields use capitalised names. The constructor sets every field
 * except Icono.
 */
package com.peltario.fuengirola.webservices.modelos;

public class CentrosAsociadosCategoria {
    public int CentrosAsociadosCategoriasId;
    public String Color;
    public boolean Mostrar;
    public String Nombre;
    public String Icono;
    public int Orden;

    /**
     * Icono is not a parameter, so it stays null after construction unless assigned later. The
     * first assignment needs this. because that parameter has the same name as the field.
     */
    public CentrosAsociadosCategoria(int CentrosAsociadosCategoriasId, String color, boolean mostrar, String nombre, int orden) {
        this.CentrosAsociadosCategoriasId = CentrosAsociadosCategoriasId;
        Color = color;
        Mostrar = mostrar;
        Nombre = nombre;
        Orden = orden;
    }
}
