/*
 * Generic API response extended with a record count and a list of CentroMunicipal items.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.CentroMunicipal;

import java.util.ArrayList;

public class RespuestaSelectCentrosMunicipalesApi extends RespuestaGenericaApi {
    public int TotalRegistros;
    public ArrayList<CentroMunicipal> array;
}
