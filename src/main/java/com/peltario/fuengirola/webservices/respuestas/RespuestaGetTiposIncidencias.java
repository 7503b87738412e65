/*
 * Holds the status fields plus a list of incident types, each with an integer id and a name.
 */
package com.peltario.fuengirola.webservices.respuestas;

import java.util.ArrayList;

public class RespuestaGetTiposIncidencias extends RespuestaGenericaApi {
    public ArrayList<TipoIncidencia> tiposIncidencias;

    public class TipoIncidencia {
        public String nombre;
        public int id;

        /**
         * Returns just nombre, so converting an instance to text shows only its name.
         */
        @Override
        public String toString() {
            return nombre;
        }
    }
}
