/*
 * Plain calendar record with hour range strings, entrada and salida flags, a type and a list of
 * FranjaHoraria slots.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.util.ArrayList;

public class Calendario {
    public int id;
    public int centroId;
    public String idCalendario;
    public String nombre;
    public String nombreCorto;
    public String intervalo;
    public String horaInicio;
    public String horaFin;
    public boolean mostrarHora;
    public boolean entrada;
    public boolean salida;
    public TipoCalendario tipoCalendario;
    public ArrayList<FranjaHoraria>franjasHorarias;

    /**
     * Private inner class, so code outside Calendario cannot name this type or read its members.
     */
    private class TipoCalendario {
       public int id;
        public String nombre;

    }
}
