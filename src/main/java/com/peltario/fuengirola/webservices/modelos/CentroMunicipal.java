/*
 * Plain record for a municipal centre with texts, images, category id and name, coordinates and
 * idAmbito.
 */
package com.peltario.fuengirola.webservices.modelos;

public class CentroMunicipal {

    public int id;
    public String titulo;
    public int centrosMunicipalesCategoriaId;
    public String centrosMunicipalesCategoriaNombre;
    public String imagen;
    public String entradilla;
    public String[] imagenes;
    public String texto;
    public String fecha;
    public String enlace;
    /**
     * longitud and latitud are doubles and read 0.0 when they are never set.
     */
    public double longitud, latitud;
    public boolean Mostrar;
    public String idAmbito;

}
