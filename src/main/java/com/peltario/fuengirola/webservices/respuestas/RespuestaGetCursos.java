/*
 * Pairs a nested status object with a list of Curso entries and an integer totalRegistros count.
 */
package com.peltario.fuengirola.webservices.respuestas;

import com.peltario.fuengirola.webservices.modelos.Curso;

import java.util.ArrayList;

public class RespuestaGetCursos {
    public RespuestaGenericaApi respuesta;
    public ArrayList<Curso> array;
    public int totalRegistros;
}
