/*
 * Holds a list of CentrosMunicipalesCategoria items and a record count, adding both to the generic
 * API response fields.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.CentrosMunicipalesCategoria;

import java.util.ArrayList;

public class RespuestaSelectAllCentrosMunicipalesCategoriasApi extends RespuestaGenericaApi {
    public int TotalRegistros;
    public ArrayList<CentrosMunicipalesCategoria> array;
}
