/*
 * Plain data holder whose public fields carry identifiers, a fecha string and display names.
 * separadorFecha starts false on every new instance.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Acceso {
    public String idCiudadano;
    public String uid;
    public String idCentro;
    public String numero;
    public String fecha;
    public int idAmbito;
    public String descripcion;
    public String nombreCentro;
    public String nombreAmbito;
    public String apellidos;
    public boolean separadorFecha = false;
}
