/*
 * Country record with several code fields, whose text form is the pais name.
 */
package com.peltario.fuengirola.webservices.modelos;

import androidx.annotation.NonNull;

public class Pais {

    public int id;
    public String codAlfanumerico2;
    public String codAlfanumerico3;
    public int codnumerico3;
    public String pais;//nombre

    @NonNull
    @Override
    public String toString() {
        // Because only the name is returned, anything that shows the object through toString
        // displays just the country name.
        return this.pais;
    }
}
