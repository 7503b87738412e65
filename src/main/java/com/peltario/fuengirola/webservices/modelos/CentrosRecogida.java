/*
 * Plain record for a collection point, with a toString that lists all four fields.
 */
package com.peltario.fuengirola.webservices.modelos;

public class CentrosRecogida {

    public String direccion;
    public String horario;
    public String idCentroRecogida;
    public String nombre;

    @Override
    public String toString() {
        // Builds text such as CentrosRecogida{direccion='A', horario='B', idCentroRecogida='C',
        // nombre='D'}. A null field prints as 'null' inside the quotes.
        return "CentrosRecogida{" +
                "direccion='" + direccion + '\'' +
                ", horario='" + horario + '\'' +
                ", idCentroRecogida='" + idCentroRecogida + '\'' +
                ", nombre='" + nombre + '\'' +
                '}';
    }
}
