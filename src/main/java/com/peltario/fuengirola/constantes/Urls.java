/*
 * Holds endpoint address constants: a citizen-app base path, a password-recovery page, a
 * web-service handler and the WSDL of a SOAP service.
 */
package com.peltario.fuengirola.constantes;

public class Urls {
	
	public static final String BASE_URL = "http://203.0.113.10/TarjetaCiudadanaDemo/appciudadano/"; // DEMO
	public static final String RECUPERA_PASS_URL = "http://203.0.113.10/TarjetaCiudadanaDemo/user/olvidaPassword.htm"; // DEMO
	public static final String URL_WS = "http://ws.example/ws/wservice.ashx";
	public static final String WSDL_URL = "http://203.0.113.10/TarjetaCiudadanaDemo/services/WSTCServices?WSDL";//DEMO
	
}
