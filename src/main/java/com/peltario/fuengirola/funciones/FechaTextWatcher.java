/*
 * Formats a text field as the user types, keeping digits and forcing dashes after the second and
 * fourth digit, so input reads like DD-MM-YYYY.
 */
package com.peltario.fuengirola.funciones;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

import java.util.regex.Pattern;

public class FechaTextWatcher implements TextWatcher {
	
	// Evita que la edición propia vuelva a disparar el formateo
	private boolean controlar = true;

	
	@Override
	public void afterTextChanged(Editable editable) {
		
		// clear and append fire afterTextChanged again; with the flag down, that nested call does
		// nothing, so the text is not re-formatted in a loop.
		if(controlar && !Funciones.stringNullOrEmpty(editable.toString())) {
			controlar = false;
			String fechaCorregida = fechaFormateada(editable.toString());
			editable.clear();
			editable.append(fechaCorregida);
			controlar=true;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Keeps digits, plus dashes only at input positions 2 and 5, then inserts any missing dash at
	 * index 2 and afterwards at index 5. Example: "01012000" becomes "01-012000", then
	 * "01-01-2000"; an already formatted "01-01-2000" passes through unchanged.
	 */
	private static String fechaFormateada(String texto) {
		
		if (texto == null) {
			return null;
		}
		
		int longitud = texto.length();
		String resultado = "";
		for (int i = 0; i < longitud; i++) {
			char caracter = texto.charAt(i);
			
			if (Character.isDigit(caracter)) {
				resultado += caracter;
			} else if (caracter == '-' && (i==2 || i==5)) {
				resultado += caracter;
			}
		} 
		if (resultado.length() > 2 && resultado.charAt(2) != '-') {
			resultado = insertAt(resultado, 2, '-');
		}
		// Checked after the first insertion, since that insertion shifts later digits one place to
		// the right.
		if (resultado.length() > 5 && resultado.charAt(5) != '-') {
			resultado = insertAt(resultado, 5, '-');
		}

		return resultado;
	}
	
	/**
	 * Inserts only when indice is a valid index of texto; otherwise returns texto unchanged, so
	 * "01-" of length 3 gets no dash at 5.
	 */
	private static String insertAt(String texto, int indice, char caracterNuevo) {
		if (texto != null && texto.length() - 1 >= indice) {
			texto = texto.substring(0, indice) + caracterNuevo + (texto.length() > indice ? texto.substring(indice, texto.length()) : "");
		}
		
		return texto;
	}
	
	private boolean validarEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

}
