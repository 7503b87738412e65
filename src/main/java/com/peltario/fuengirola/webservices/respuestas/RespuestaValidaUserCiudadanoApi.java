/*
 * Generic API response extended with user, token and message strings.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaValidaUserCiudadanoApi extends RespuestaGenericaApi {
    public String user;
    public String token;
    public String msj;
}
