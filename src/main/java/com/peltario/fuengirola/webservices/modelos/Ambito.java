/*
 * Plain record with string id and idAmbito, a nombre, a descipcion and an int icono.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Ambito {
    public String id;
    public String idAmbito;
    public String nombre;
    public String descipcion;
    public int icono;
}
