package com.peltario.fuengirola.webservices.respuestas;

/** Respuesta al enviar el codigo de validación. */

public class RespuestaValidarDocumento extends RespuestaGenericaApi{
}
