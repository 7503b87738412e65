/*
 * Record that links an idAsignacionBono and a citizen to a centre, a scope, a pax count and an
 * idDispositivo. It carries both idCentro and centroId, and both idAmbito and ambitoId, as
 * separate int fields.
 */
package com.peltario.fuengirola.webservices.modelos;

public class UsoBono {
    public String idCiudadano;
    public String idAsignacionBono;
    public String numero;
    public String uid;
    public int idCentro;
    public String centroNombre;
    public String fecha;
    public String descripcion;
    public String nombreCentro;
    public int centroId;
    public int ambitoId;
    public String ambitoNombre;
    public String apellidos;
    public int idAmbito;
    public String nombreAmbito;
    public int pax;
    public String idDispositivo;

}
