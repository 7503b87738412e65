/*
 * Turns a notification passed in through extras into a dialog, or closes at once when the "log"
 * extra is false. The "notificacion" type shows the given title and text and clears the stored
 * notification when accepted. "notificacionKapsch" instead offers to open a web view activity with
 * the link. Every path through these dialogs ends by finishing the activity.
 */
package com.peltario.fuengirola.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;

public class AlertWindowActivity extends Activity {

    /**
     * Filled from intent extras in onCreate; nothing reads them before that.
     */
    private String type = null;
    private String id = null;
    private String texto = null;
    private String titulo = null;
    private String enlace = null;
    private boolean log;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);

        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        texto = getIntent().getStringExtra("texto");
        titulo = getIntent().getStringExtra("titulo");
        enlace = getIntent().getStringExtra("enlace");
        log = getIntent().getBooleanExtra("log", false);

        // With log false the screen closes at once: the notification stays stored for MainActivity
        // to show after the start. A type that matches neither branch shows no dialog.
        if (!log) {
            finish();
        } else {
            // With log true, the "type" extra must be present, because equals is called on it; the
            // comparison is case-sensitive.
            if (type.equals("notificacion")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(titulo);
                alertDialog.setMessage(texto);
                // Back and outside taps can't dismiss this dialog, so its accept button is the
                // only way out.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only accepting clears the stored notification bundle held in
                        // VariablesGlobales.
                        VariablesGlobales.DatosGenerales.setBUNDLE_NOTIFICACION(null);
                        finish();
                    }
                });
                // Finishes the activity however the dialog closes, so the activity doesn't stay
                // open once its dialog is gone.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else if (type.equals("notificacionKapsch")) {
                // Uses a fixed title and message; the incoming titulo and texto are not shown in
                // this branch.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Notificacion");
                alertDialog.setMessage("Notificacion Kapsch");
                alertDialog.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AlertWindowActivity.this, WebViewSmartmobilityActivity.class);
                        intent.putExtra("titulo", "Smartmobility");
                        // Appends "&lang=" and the selected language to enlace, which must already
                        // carry a query string: "page?x=1" with language "es" becomes
                        // "page?x=1&lang=es". Without a link, the activity is opened with no
                        // "enlace" extra.
                        if (!Funciones.stringNullOrEmpty(AlertWindowActivity.this.enlace))
                            intent.putExtra("enlace", AlertWindowActivity.this.enlace.concat("&lang=")
                                    .concat(VariablesGlobales.DatosGenerales.idiomaSeleccionado));
                        startActivity(intent);
                        finish();
                    }
                });
                // Cerrar finishes the activity without opening the web view.
                alertDialog.setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialog.show();
            }
        }
    }
}
