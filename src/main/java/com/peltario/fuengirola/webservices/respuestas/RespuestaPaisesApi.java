/*
 * Holds the status fields plus a list of Pais entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Pais;

import java.util.ArrayList;

public class RespuestaPaisesApi extends RespuestaGenericaApi {

    public ArrayList<Pais> paises;

}
