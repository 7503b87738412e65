package com.peltario.fuengirola.webservices.respuestas;

/** Respuesta al actualizar el id de FCM en la api. */

public class RespuestaUpdateIdFcmApi extends RespuestaGenericaApi {
}
