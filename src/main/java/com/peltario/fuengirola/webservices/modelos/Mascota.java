/*
 * Pet record whose fields, including numeroChip, fechaVacunacion and peso, are all strings.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Mascota {

    public String idAnimal;
    public String nombre;
    public String raza;
    public String numeroChip;
    public String fechaVacunacion;
    public String color;
    public String peso;

}
