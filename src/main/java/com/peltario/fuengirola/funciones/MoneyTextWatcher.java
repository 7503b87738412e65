/*
 * Reformats an EditText's amount after each edit. The text goes through Funciones.formatearPrecio,
 * gets a euro sign appended, is emptied when it comes out as a zero amount, and the cursor is
 * moved to the end. The controlar flag turns the watcher off while it rewrites the text itself.
 */
package com.peltario.fuengirola.funciones;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MoneyTextWatcher implements TextWatcher {

    private EditText et;
    /**
     * This flag is false only while afterTextChanged is rewriting. Both replace and setText call
     * this watcher again, and the flag makes those nested calls do nothing.
     */
    private boolean controlar = true;

    public MoneyTextWatcher(EditText et) {
        this.et = et;
    }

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
                controlar = false;
                String text = Funciones.formatearPrecio(editable.toString());
                editable.replace(0, editable.length(), text);
                String textAux = editable.toString() + " \u20ac";
                if (!Funciones.stringNullOrEmpty(Funciones.limpiarDigitosNoValidos(textAux))) {
                    if (Double.parseDouble(Funciones.limpiarDigitosNoValidos(textAux)) > 10000) {
                        et.setText("100.00 \u20ac");
                    } else
                        et.setText(textAux);
                }
                if (textAux.equals("0.00 \u20ac")) et.setText("");
                if (!Funciones.stringNullOrEmpty(et.getText().toString())) {
                    // Puts the cursor at the end of the rewritten amount.
                    int position = editable.length();
                    et.setSelection(position);
                }
                controlar = true;
            }
        }
    }
}
