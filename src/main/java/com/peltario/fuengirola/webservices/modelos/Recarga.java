/*
 * Plain record with a BigDecimal importe, scope and centre ids and names, an esRecargaSaldoVirtual
 * flag, and a separadorFecha flag that starts false.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.math.BigDecimal;

public class Recarga {
    public String uid;
    public String fecha;
    public String idCiudadano;
    public int ambitoId;
    public int centroId;
    public String descripcion;
    public String apellidos;
    public BigDecimal importe;
    public boolean esRecargaSaldoVirtual;
    public String ambitoNombre;
    public String nombreCentro;
    public String centroNombre;
    public boolean separadorFecha = false;
}
