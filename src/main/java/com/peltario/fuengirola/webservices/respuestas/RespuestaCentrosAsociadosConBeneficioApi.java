/*
 * Extends the associated-centres listing with a lowercase totalRegistros, which is a separate
 * field from the inherited TotalRegistros.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaCentrosAsociadosConBeneficioApi extends RespuestaSelectAllCentrosAsociadosApi {
    public int totalRegistros;
}
