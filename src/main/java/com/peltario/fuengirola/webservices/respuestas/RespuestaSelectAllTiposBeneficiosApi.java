/*
 * Generic API response extended with one list of Beneficio items, without any record count.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Beneficio;

import java.util.ArrayList;

public class RespuestaSelectAllTiposBeneficiosApi extends RespuestaGenericaApi {
    public ArrayList<Beneficio> tiposBeneficios;
}
