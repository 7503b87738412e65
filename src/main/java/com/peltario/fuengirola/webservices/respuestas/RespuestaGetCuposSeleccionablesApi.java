/*
 * Holds the status fields plus a list of CAL entries, each with a date string, a FranjaHoraria,
 * two integer counters and a calendar identifier.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.FranjaHoraria;

import java.util.ArrayList;

public class RespuestaGetCuposSeleccionablesApi extends RespuestaGenericaApi{
    public ArrayList<CAL> cal;

    /**
     * Because this inner class is private, code outside this response cannot name the CAL type.
     */
    private class CAL {
        public String fecha;
        public FranjaHoraria franjaHoraria;
        public int cupoUsado;
        public int cupo;
        public int calendarioId;
    }
}
