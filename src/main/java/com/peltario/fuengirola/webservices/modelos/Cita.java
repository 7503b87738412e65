/*
 * Plain appointment record with string identifiers, fecha, hora and duracion strings, an int
 * tipoCita and an estadoCita string.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Cita {

    public String idCIudadano;
    public String idCentro;
    public String centroNombre;
    public String idCita;
    public String iconoCita;
    public String fecha;
    public String descripcion;
    public String duracion;
    public int tipoCita;
    public String estadoCita;
    public String hora;
}
