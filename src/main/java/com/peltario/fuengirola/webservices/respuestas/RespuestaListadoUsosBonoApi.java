/*
 * Holds the status fields plus a list of UsoBono entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.UsoBono;

import java.util.ArrayList;

public class RespuestaListadoUsosBonoApi extends RespuestaGenericaApi{
    public ArrayList<UsoBono> usosBono;
}
