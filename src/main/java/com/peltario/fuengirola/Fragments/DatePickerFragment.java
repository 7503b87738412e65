/*
 * A dialog fragment that shows the platform date picker set to the current date and sends the
 * picked date to the listener given to newInstance.
 */
package com.peltario.fuengirola.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog that opens on today's date and reports the choice to the given listener.
 */
public class DatePickerFragment extends DialogFragment {

	private DatePickerDialog.OnDateSetListener listener;

	public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
		DatePickerFragment fragment = new DatePickerFragment();
		fragment.listener = listener;
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar hoy = Calendar.getInstance();
		// Calendar.MONTH counts from 0, and DatePickerDialog's month argument does too, so today's
		// month passes through unchanged. For 15 March the dialog gets month 2.
		return new DatePickerDialog(requireContext(), listener, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
	}
}
