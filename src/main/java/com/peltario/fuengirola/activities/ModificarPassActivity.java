/*
 * Lets the signed-in citizen change their password in two server steps: first the old password is
 * checked, then the new one is sent. Aceptar stores the old password and the citizen id in
 * VariablesGlobales.DatosGenerales and calls comprobarDatos. That method runs a local check on the
 * new password, then validates the old one on a worker thread. Only if both pass and the two
 * new-password fields match does modificaPass send the change. Every field is read with all
 * whitespace removed, so comparisons and sent values agree. On success, the new password replaces
 * the stored one in memory and in shared preferences, and the screen closes.
 */
package com.peltario.fuengirola.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaModificarPasswordApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidaUserCiudadanoApi;

public class ModificarPassActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText etPassVieja, etPassNueva, etRepeatPassNueva;
    private CheckBox cbShowPassword;
    private Button btnAceptar, btnCancelar;
    /**
     * Loading overlay, shown when Aceptar is tapped and hidden again on every failure branch so
     * the form can be retried.
     */
    private ConstraintLayout cargando;
    /**
     * Held in a field so the UI-thread runnables in modificaPass can read the worker thread's
     * result.
     */
    private RespuestaModificarPasswordApi respuestaModificarPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_modificar_pass);

        // Obtenemos la toolbar
        toolbar = Toolbar.getToolbar(this, getString(R.string.cambiar_contrasena));

        etPassVieja = findViewById(R.id.et_pass_vieja);
        etPassNueva = findViewById(R.id.etContrasenyaRegistro);
        etRepeatPassNueva = findViewById(R.id.etRepetirContrasenyaRegistro);
        btnAceptar = findViewById(R.id.btRegistroSolicitar);
        btnCancelar = findViewById(R.id.btRegistrarseCuentaVolver);
        cbShowPassword = findViewById(R.id.cbMostrarContrasenya);
        cargando = findViewById(R.id.constraint_cargando);

        cargando.setVisibility(View.GONE);

        // Switches all three fields together between plain text and masked input.
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    etPassVieja.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassNueva.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etRepeatPassNueva.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    etPassVieja.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassNueva.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etRepeatPassNueva.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // Cancel and the back button both go through closeForm, so leaving always asks for
        // confirmation.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeForm();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargando.setVisibility(View.VISIBLE);
                // These globals are set before any check runs and stay set even if a later check
                // fails. Whitespace is removed, so " ab c1 " becomes "abc1".
                VariablesGlobales.DatosGenerales.setPASS_APP(etPassVieja.getText().toString().replaceAll("\\s+", ""));
                VariablesGlobales.DatosGenerales.setUSER_APP(SplashActivity.ciudadano.getIdCiudadano());
                comprobarDatos();
            }
        });

    }

    /**
     * Two-button dialog: the negative button only dismisses it and leaves the form untouched,
     * while the positive button finishes the activity.
     */
    private void closeForm() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getBaseContext().getString(R.string.salir));
        alertDialog.setMessage(getBaseContext().getString(R.string.salir_pregunta_seguro));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getBaseContext().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getBaseContext().getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        closeForm();
    }

    private void comprobarDatos() {
        // Funciones.comprobarContrasena decides whether the new password is acceptable; when it
        // returns false, no request is made and the overlay is hidden here.
        if(Funciones.comprobarContrasena(etPassNueva.getText().toString().replaceAll("\\s+", ""), this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The citizen id is upper-cased for this check only; modificaPass sends it as
                    // stored.
                    RespuestaValidaUserCiudadanoApi res = WSRest.validaUserCiudadanoApi(ModificarPassActivity.this, SplashActivity.ciudadano.getIdCiudadano().toUpperCase(), etPassVieja.getText().toString().replaceAll("\\s+", ""));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result is reported as a generic error. A null error field
                            // means the old password was accepted.
                            if(res != null) {
                                if(res.error == null) {
                                    // The fields are compared after whitespace removal, so "new 1"
                                    // and "new1" count as equal.
                                    if(etPassNueva.getText().toString().replaceAll("\\s+", "").equals(etRepeatPassNueva.getText().toString().replaceAll("\\s+", ""))) {
                                        modificaPass();
                                    }
                                    else {
                                        Toast.makeText(ModificarPassActivity.this, getResources().getString(R.string.contrasenas_no_coinciden), Toast.LENGTH_SHORT).show();
                                        cargando.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    Toast.makeText(ModificarPassActivity.this, getResources().getString(R.string.caontrasena_no_correcta), Toast.LENGTH_SHORT).show();
                                    cargando.setVisibility(View.GONE);
                                }
                            }
                            else {
                                Toast.makeText(ModificarPassActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                cargando.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }).start();
        }
        else {
            cargando.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the UI thread after validation; the request runs on a new worker thread, and each
     * outcome is posted back with runOnUiThread.
     */
    public void modificaPass() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                respuestaModificarPassword = WSRest.modificarPasswordApi(ModificarPassActivity.this,
                        SplashActivity.ciudadano.getIdCiudadano(),
                        etPassNueva.getText().toString().replaceAll("\\s+", ""));

                if(respuestaModificarPassword != null) {
                    // A non-empty error_mensaje means the server refused the change; its text
                    // appears as a long toast and the form stays open.
                    if(!Funciones.stringNullOrEmpty(respuestaModificarPassword.error_mensaje)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), respuestaModificarPassword.error_mensaje, Toast.LENGTH_LONG).show();
                                cargando.setVisibility(View.GONE);
                                Log.wtf("prueba", "error t: " + respuestaModificarPassword.error_mensaje);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ModificarPassActivity.this, getResources().getString(R.string.operacion_exito), Toast.LENGTH_SHORT).show();
                                cargando.setVisibility(View.GONE);
                                // The stored password is the same whitespace-stripped value that
                                // was sent to the server.
                                VariablesGlobales.DatosGenerales.setPASS_APP(etPassNueva.getText().toString().replaceAll("\\s+", "").trim());
                                // commit writes the value synchronously under the key "pass" in
                                // the app's preferences file before finish runs.
                                getSharedPreferences(getString(R.string.preferences_file), MODE_PRIVATE).edit().putString("pass", VariablesGlobales.DatosGenerales.getPASS_APP()).commit();
                                finish();
                            }
                        });
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null response means the call itself failed, so the generic error
                            // is shown and the form stays open.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_generico), Toast.LENGTH_LONG).show();
                            cargando.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

}
