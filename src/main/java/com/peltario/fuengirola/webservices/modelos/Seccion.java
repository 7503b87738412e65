/*
 * Section record with visibility and access flags, orden, an icono, an Opciones block and a
 * SeccionAppMovil block.
 */
package com.peltario.fuengirola.webservices.modelos;

public class Seccion {

    public int seccionId;
    public String tipo;
    public String nombre;
    public String link;
    public boolean esEnlaceInterno;
    public boolean privado;
    public boolean mostrar;
    public int orden;
    public boolean requiereVerificado;
    public Opciones opciones;
    public boolean activo;
    public String icono;
    /**
     * fechaModificacion is a long here, unlike the string dates used in the other records.
     */
    public long fechaModificacion;
    public boolean descargable;
    public SeccionAppMovil seccionAppMovil;

    /**
     * Both nested classes are static, so they can be built without a Seccion instance.
     */
    public static class SeccionAppMovil {
        public int id;
        public String nombreSeccion;
        public String codigoSeccion;

        public SeccionAppMovil(String codigoSeccion) {
            this.codigoSeccion = codigoSeccion;
        }

    }

    public static class Opciones {
        public String ref;
        public String url;
        /**
         * secured starts false unless it is assigned.
         */
        public boolean secured = false;
    }


}
