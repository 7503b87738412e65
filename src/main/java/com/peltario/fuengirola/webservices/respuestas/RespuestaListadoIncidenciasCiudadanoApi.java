/*
 * Holds the status fields plus a list of a citizen's incidents. Each has an identifier, state,
 * type, description, priority, address and two dates kept as text.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.ArrayList;

public class RespuestaListadoIncidenciasCiudadanoApi extends RespuestaGenericaApi{
    public ArrayList<Incidencia> incidencias;

    public class Incidencia {

        public String idIncidencia;
        public String estado;
        public String tipo;
        public String descripcion;
        public String prioridad;
        public String fecha;
        public String fechaUltimoEstado;
        public String direccion;

    }
}
