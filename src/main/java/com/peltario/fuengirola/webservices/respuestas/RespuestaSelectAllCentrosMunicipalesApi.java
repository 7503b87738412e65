/*
 * Holds the status fields plus a list of CentroMunicipal entries and an integer TotalRegistros
 * count.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.CentroMunicipal;

import java.util.ArrayList;

public class RespuestaSelectAllCentrosMunicipalesApi extends RespuestaGenericaApi {

    public ArrayList<CentroMunicipal> array;
    public int TotalRegistros;

}
