/*
 * Sets up a shared toolbar in an activity: getToolbar finds the title text and the back button in
 * the activity's layout, shows the given name upper-cased as the title, and makes the back button
 * finish the activity.
 */
package com.peltario.fuengirola.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltario.fuengirola.R;

// Esta clase permite que se personalice la toolbar centralizadamente en cualquier activity en la que se requiera
public class Toolbar {

    // Atributos
    private TextView txtActivity;
    private ImageButton btnAtras;
    private Activity mActivity;


    // Constructor estático
    public static Toolbar getToolbar(Activity activity, String nombreActivity) {
        return new Toolbar(activity, nombreActivity);
    }

    private Toolbar(Activity activity, String nombreActivity) {
        this.mActivity = activity;
        this.txtActivity = (TextView) mActivity.findViewById(R.id.txt_activity);
        this.btnAtras = (ImageButton) mActivity.findViewById(R.id.btn_atras);

        // nombreActivity must not be null because toUpperCase is called on it; e.g. "Favoritos" is
        // shown as "FAVORITOS".
        txtActivity.setText(nombreActivity.toUpperCase());

        inicializar();
    }

    private void inicializar(){

        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

    }

}
