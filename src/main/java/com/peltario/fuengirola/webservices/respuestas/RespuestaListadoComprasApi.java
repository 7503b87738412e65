/*
 * Holds the status fields plus a list of Compra entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Compra;

import java.util.ArrayList;

public class RespuestaListadoComprasApi extends RespuestaGenericaApi {
    public ArrayList<Compra> compras;

}
