/*
 * Event category record with capitalised public fields.
 */
package com.peltario.fuengirola.webservices.modelos;

public class EventosCategoria {
    public int CategoriaId;
    public String Color;
    public boolean Mostrar;
    public String Nombre;
    public String Icono;
    public int Orden;

    /**
     * Sets every field except Icono, which stays null. No this. is needed because the parameter
     * names differ in case from the field names.
     */
    public EventosCategoria(int categoriaId, String color, boolean mostrar, String nombre, int orden) {
        CategoriaId = categoriaId;
        Color = color;
        Mostrar = mostrar;
        Nombre = nombre;
        Orden = orden;
    }
}
