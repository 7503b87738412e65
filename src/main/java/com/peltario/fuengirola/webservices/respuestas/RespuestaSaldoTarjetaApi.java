/*
 * Holds the status fields plus two balances, saldoVirtual and saldo, both kept as strings.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaSaldoTarjetaApi extends RespuestaGenericaApi {
    public String saldoVirtual;
    public String saldo;

}
