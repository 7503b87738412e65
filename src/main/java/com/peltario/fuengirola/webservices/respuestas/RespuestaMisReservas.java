/*
 * Pairs a nested status object with a list of Reserva entries.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Reserva;

import java.util.ArrayList;

public class RespuestaMisReservas {
    public RespuestaGenericaApi respuesta;
    public ArrayList<Reserva> reservas;
}
