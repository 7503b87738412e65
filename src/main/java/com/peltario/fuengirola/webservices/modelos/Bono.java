/*
 * Plain data holder for one Bono, with its identifiers, QR data, validity date strings, use
 * counters and limits, allowed centre ids, and nested state and concept objects. It has no
 * behaviour, and every field is public and set from outside.
 */
package com.peltario.fuengirola.webservices.modelos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class Bono {
    public String idBono;
    public String idAsignacionBono;
    public String idCiudadano;
    public String numero;
    public String qr;
    public Date fecha;
    public String descripcion;
    public String nombre;
    public String ambito;
    public String nombreCiudadano;
    public String apellidos;
    public String apellidosCiudadano;
    public String fechaExpiracion;
    public boolean seleccionable;
    public boolean activo;
    public String fechaInicial;
    public String fechaFinal;
    public EstadoBono estadoBono;
    public String externalref;
    public String categoria;
    public int id;
    public int numeroMaximoUsos;
    public int numeroUsos;
    public int pax;
    public boolean multiple;
    /**
     * datado starts false and validezQR starts at 0, which are also the language defaults for
     * these types.
     */
    public boolean datado = false;
    public String tipoQr;
    public int numeroMaximoUsosDiario;
    public int numeroUsosDiario;
    public int maxDiasValidez;
    public ArrayList<String> identificadoresCentros;
    public int validezQR = 0;
    public ConceptoBono conceptoBono;
    public int numeroMaximoUsosMensual;
    public int numeroUsosMensual;
    public int numeroMiembros;
    public String grupo;
    public boolean gestionaGrupo;
    /**
     * precio is a BigDecimal, so amounts keep exact decimal digits with no binary floating point
     * rounding.
     */
    public BigDecimal precio;

    /**
     * ConceptoBono and EstadoBono are non-static inner classes, so creating one directly needs an
     * enclosing Bono instance.
     */
    public class ConceptoBono {
       public int id;
        public String nombre;

    }

    public class EstadoBono {
        public int id;
        public String nombre;
        public int estadoGeneral;

    }

}
