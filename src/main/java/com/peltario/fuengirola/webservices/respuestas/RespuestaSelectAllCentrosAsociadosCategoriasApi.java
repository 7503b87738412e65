/*
 * Holds the status fields plus a list of CentrosAsociadosCategoria entries and an integer
 * TotalRegistros count.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.CentrosAsociadosCategoria;

import java.util.ArrayList;

public class RespuestaSelectAllCentrosAsociadosCategoriasApi extends RespuestaGenericaApi{
    public ArrayList<CentrosAsociadosCategoria> array;
    public int TotalRegistros;
}
