/*
 * Holds the status fields plus an assignment identifier and a nested Mensaje object that carries
 * its own status fields.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaAsignarBonoApi extends RespuestaGenericaApi {
    public String idAsignacion;
    public Mensaje mensaje;

    public class Mensaje extends RespuestaGenericaApi {

    }
}
