/*
 * Course record with content fields like those of Contenido, extra date fields, and a nested
 * CursoConfig that describes enrolment. CursoConfig in turn holds seat counts, enrolment dates,
 * eligibility flags, prices and a list of Adjunto attachments.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Curso {

    public String idContenido;
    public String seccion;
    public String subseccion;
    public String id;
    public String fechaModificacion;
    public String titulo;
    public String entradilla;
    public String imagen;
    public String[] imagenes;
    public String descripcion;
    public int orden;
    public boolean mostrar;
    public String link;
    public String direccion;
    public String latitud;
    public String longitud;
    public String telefono;
    public String correo;
    public String diaCompleto;
    public String fecha;
    public String fechaStr;
    public CursoConfig cursoConfig;

    /**
     * CursoConfig and Adjunto are non-static inner classes, so each instance needs an enclosing
     * object: a Curso for CursoConfig and a CursoConfig for Adjunto.
     */
    public class CursoConfig {
        public String idCurso;
        /**
         * plazas and plazasDisponibles are kept as strings, while totalPreInscripciones is an int.
         */
        public String plazas;
        public String plazasDisponibles;
        public String inscripcionFechaFinal;
        public String inscripcionFechaInicial;
        public String inscripcionHoraInicial;
        public String fechaInicio;
        public String fechaFin;
        public boolean isGratuito;
        public boolean isSoloEmpadronados;
        public boolean consumePlaza;
        public String[] colectivoList;
        public ArrayList<Adjunto> adjuntos;
        /**
         * Both prices are BigDecimal, so amounts keep exact decimal digits.
         */
        public BigDecimal precioInscripcionTotal;
        public BigDecimal precioInscripcionParcial;
        public int totalPreInscripciones;
        public String inscripcionNoPermitida;

        public class Adjunto {
            public String id;
            public String nombre;
            public String enlace;
            public boolean condicional;


        }
    }
}
