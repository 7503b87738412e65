/*
 * Holds the status fields plus an integer resultado, a message, and an Entidad with a person's
 * name, surnames and birth date, the date kept as a string.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaIsPadronValidoApi extends RespuestaGenericaApi {
    public int resultado;
    public String mensaje;
    public Entidad entidad;

    public class Entidad {
        public String nombre;
        public String apellidos;
        public String fechaNacimiento;

    }
}
