/*
 * Serializable record for an associated centre: texts, images, contact details, double
 * coordinates, a recommended flag and a list of BeneficioComercio entries.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.io.Serializable;
import java.util.ArrayList;

public class CentroAsociado implements Serializable {

    public int id;
    public String titulo;
    public int centrosAsociadosCategoriasId;
    public String imagen;
    public String entradilla1;
    public String[] imagenes;
    public String texto;
    public String tip1;
    public String tip2;
    public String fecha;
    public String enlace;
    public boolean mostrar;
    public double longitud;
    public double latitud;
    public String telefono;
    public String mail;
    public String direccion;
    public String horario;
    /**
     * ArrayList is Serializable, so serializing the whole object works as long as every element in
     * the list also serializes.
     */
    public ArrayList<BeneficioComercio> beneficios;
    public boolean comercioRecomendado;

    /**
     * This is a non-static inner class, so serializing one also serializes its enclosing
     * CentroAsociado through the hidden reference to the outer object.
     */
    public class BeneficioComercio implements Serializable {
        public int id;
        public int comercioId;
        public int tipoBeneficioId;
        public String titulo;
        public String descripcion;
        public int orden;
        public String fechaInicio;
        public String fechaFin;
        public boolean mostrar;
    }

}
