/*
 * Holds the status fields plus a card's state and type, its holder's identifiers, name and email,
 * and two image strings.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaInformacionTarjetaApi extends RespuestaGenericaApi {
    public String idCiudadano;
    public String estado;
    public String tipo;
    public String idTarjeta;
    public String nombre;
    public String apellidos;
    public String email;
    public String foto;
    public String imagen;

}
