/*
 * Does not extend the base response; the status arrives in the nested respuesta field. Alongside
 * it come the citizen's identity, contact and address data, a biometricOnboardingCompleted flag
 * and a list of topic strings. fechaNacimiento is a java.util.Date, while the other scalar values
 * are strings.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.ArrayList;
import java.util.Date;

public class RespuestaInfoResumenCiudadano {

    public RespuestaGenericaApi respuesta;
    public String idCiudadano;
    public String idTarjeta;
    public String tipoCiudadano;
    public String nombre;
    public String apellidos;
    public String documento;
    public Date fechaNacimiento;
    public String estado;
    public String ciudad;
    public String codPostal;
    public String direccion;
    public String sexo;
    public String foto;
    public boolean biometricOnboardingCompleted;
    public String telefono;
    public String movil;
    public String email;
    public ArrayList<String> topics;

}
