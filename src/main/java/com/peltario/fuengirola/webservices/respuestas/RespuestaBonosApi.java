/*
 * Holds the status fields plus three independent lists of Bono, Centro and Ambito entries,
 * returned together in one response. Any list that is never assigned stays null.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Ambito;
import com.peltario.fuengirola.webservices.modelos.Bono;
import com.peltario.fuengirola.webservices.modelos.Centro;

import java.util.ArrayList;

public class RespuestaBonosApi extends RespuestaGenericaApi {
    public ArrayList<Bono> bonos;
    public ArrayList<Centro> centros;
    public ArrayList<Ambito> ambitos;

}
