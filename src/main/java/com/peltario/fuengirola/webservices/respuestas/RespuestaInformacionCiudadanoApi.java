/*
 * Holds the status fields plus a citizen's identity, card, contact and address data. All values
 * are strings except fechaNacimiento, which is a java.util.Date.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.Date;

public class RespuestaInformacionCiudadanoApi extends RespuestaGenericaApi {
    public String idCiudadano;
    public String idTarjeta;
    public String nombre;
    public String apellidos;
    public String telefono;
    public String movil;
    public String direccion;
    public String ciudad;
    public String codPostal;
    public String estado;
    public String email;
    public Date fechaNacimiento;
    public String sexo;
    public String uid;
    public String foto;
    public String tipoCiudadano;
    public String documento;

}
