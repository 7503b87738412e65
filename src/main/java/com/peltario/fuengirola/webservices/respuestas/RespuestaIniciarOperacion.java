/*
 * Holds the status fields plus an operation identifier, flags for SMS requirement and mobile
 * verification, and the mobile number.
 */
package com.peltario.fuengirola.webservices.respuestas;

public class RespuestaIniciarOperacion extends RespuestaGenericaApi {
	public String operationId;
	public boolean requiereSMS;
	public boolean movilVerificado;
	public String numeroMovil;

}
