/*
 * Holds the status fields plus one incident's details: coordinates, address, priority and image
 * URL as strings, and its history as a list of Tracking entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.ArrayList;

public class RespuestaIncidenciaDetalleApi extends RespuestaGenericaApi {
    public String descripcion;
    public String estado;
    public String tipo;
    public String lon;
    public String lat;
    public String direccion;
    public String prioridad;
    public String imagenUrl;
    public ArrayList<Tracking> tracking;

    /**
     * Holds one history entry: an integer id, the incident identifier, description texts,
     * priority, state name, a date string and a notificado flag.
     */
    public class Tracking {

        public String descripcionEmail;
        public String idIncidencia;
        public int id;
        public String descripcionTraza;
        public String prioridad;
        public String fecha;
        public String estadoNombre;
        public boolean notificado;

    }

}
