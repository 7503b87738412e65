/*
 * Record for a Reserva, linked to a course both by idCurso and by an embedded Curso in
 * fichaContenido, with state, cancellation flags and a BigDecimal precioInscripcion.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.math.BigDecimal;

public class Reserva {
    public String idReserva;
    public String idCurso;
    public boolean caducada;
    public String cursoNombre;
    public String estadoReserva;
    public boolean permiteAnular;
    public BigDecimal precioInscripcion;
    public String motivoNoAnulable;
    public String fechaInicio;
    public String fechaFin;
    public Curso fichaContenido;
    public String enlaceGoogleCalendar;
}
