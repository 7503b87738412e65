package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.CentroAsociado;

import java.util.ArrayList;

/**
 * Spelled totalRegistros here but TotalRegistros in sibling replies. Keep each spelling as it is.
 */
public class RespuestaCentrosAsociadosConBeneficioApi extends RespuestaGenericaApi {
    public int totalRegistros;
    public ArrayList<CentroAsociado> array;
}
