/*
 * Contract for objects that provide a String label through getLabel.
 */
package com.peltario.fuengirola.funciones;

public interface Listable {
    String getLabel();
}
