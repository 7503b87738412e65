/*
 * Keeps a card-number field in groups of four digits separated by spaces. After each edit, the
 * text is rebuilt by fechaFormateada and written back into the Editable, with controlar blocking
 * the watcher's own rewrite.
 */
package com.peltario.fuengirola.funciones;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

/**
 * Clases que controlan los campos de Validación de campos
 */

public class TarjetaCreditoTextWatcher implements TextWatcher {

    private boolean controlar = true;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (controlar) {
            if (!Funciones.stringNullOrEmpty(editable.toString())) {
                // Both clear and append call afterTextChanged again, and with the flag false those
                // calls return at once.
                controlar = false;
                String text = fechaFormateada(editable.toString());
                editable.clear();
                editable.append(text);
                controlar = true;
            }
        }
    }

    /**
     * Keeps digits, and spaces only at input indexes 4, 9 or 14. It then adds a space at each of
     * those positions that lacks one. For example, "12345678" becomes "1234 5678".
     */
    private static String fechaFormateada(String texto) {
        if (texto == null) return null;
        final int length = texto.length();
        String s = "";
        for (int i = 0; i < length; i++) {
            char c = texto.charAt(i);
            if (Character.isDigit(c))
                s = s + c;
            else if ((c == ' ') && (i == 4 || i == 9 || i == 14)) {
                s = s + c;
            }
        }

        if (s.length() > 4 && s.charAt(4) != ' ') {
            s = insertAt(s, 4, ' ');
        }
        if (s.length() > 9 && s.charAt(9) != ' ') {
            s = insertAt(s, 9, ' ');
        }
        if (s.length() > 14 && s.charAt(14) != ' ') {
            s = insertAt(s, 14, ' ');
        }

        return s;
    }

    /**
     * Inserts ch before index c. The string comes back unchanged when it is null or c is not below
     * its length.
     */
    private static String insertAt(String original, int c, char ch) {
        return (original == null || original.length() - 1 < c) ? original :
                original.substring(0, c) + ch +
                        (original.length() > c ? original.substring(c, original.length()) : "");
    }

    /**
     * Returns whether the whole string matches the platform's email pattern.
     */
    private boolean validarEmail(String email) {
        return  Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


}
