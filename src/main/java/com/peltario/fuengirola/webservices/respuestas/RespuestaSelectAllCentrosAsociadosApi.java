/*
 * Holds the status fields plus a list of CentroAsociado entries and an integer TotalRegistros
 * count. The beneficio listing extends this class.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.CentroAsociado;

import java.util.ArrayList;

public class RespuestaSelectAllCentrosAsociadosApi extends RespuestaGenericaApi{
    public int TotalRegistros;
    public ArrayList<CentroAsociado> array;
}
