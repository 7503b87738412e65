/*
 * Holds the status fields plus the details of a cancelled appointment: its identifier, the
 * citizen's identity and contact data, the centre name, the time and a description, all kept as
 * strings.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaCancelarCitaPrevia extends RespuestaGenericaApi{
    public String idCitaPrevia;
    public String idCiudadano;
    public String centroNombre;
    public String nombreCiudadano;
    public String apellidosCiudadano;
    public String telefono;
    public String email;
    public String hora;
    public String descripcion;
}
