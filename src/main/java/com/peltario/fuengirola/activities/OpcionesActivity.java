/*
 * Runs the settings screen, where the user turns location, notifications and biometric login on or
 * off, picks a language and deletes their data on the server. Each choice is committed to the
 * preferences file and copied into a static field of DatosGenerales or SplashActivity. onCreate
 * loads the stored state into the switches and only then attaches the listeners. Four buttons feed
 * gestionClick, which records an eight-press sequence; a matching sequence opens a dialog that
 * stores new API and base URLs and reloads through CargaInicialActivity. Network work (WSRest,
 * Firebase topics) runs on plain threads, and results that touch views are posted back with
 * runOnUiThread.
 */
package com.peltario.fuengirola.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.LocaleHelper;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetAllTopics;

public class OpcionesActivity extends BaseActivity {
    private Toolbar toolbar;
    private Pie mPie;
    /**
     * Assigned in onCreate and again in limpiaDatos; the endpoint and biometric listeners read it
     * directly, so they depend on onCreate having set it first.
     */
    public SharedPreferences preferences;
    private Switch swLocalizacion, swNotificaciones, swBiometria;
    private TextView txtIdioma, txtIdiomaSel;
    private Button btnDarDeBaja;

    /**
     * Language picked in the dialog but not yet applied; "-1" means nothing has been picked, and
     * Aceptar does nothing while it keeps that value.
     */
    private String idiomaAux = "-1";
    /**
     * Request code passed to requestPermissions for POST_NOTIFICATIONS and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE = 100221;

    /* GESTION DE LOS BOTONES PULSADOS */
    private Button btnArriba, btnAbajo, btnIzquierda, btnDerecha;
    /**
     * The pending reset timer; startCounter replaces both fields on every press, and gestionClick
     * uses them to cancel the previous one.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * onCreate overwrites all four with the ids of btn1 to btn4, and compruebaCodigo compares the
     * recorded presses against those overwritten values.
     */
    private int ARRIBA = R.id.baseline, ABAJO = R.id.beginOnFirstDraw,
            IZQUIERDA = R.id.beginning, DERECHA = R.id.bestChoice;
    /**
     * One slot per press of the eight-press sequence, with 0 meaning the slot is empty;
     * pressNumber is the index of the last filled slot, or -1 when none is filled.
     */
    private int buttonIDs[] = {0, 0, 0, 0, 0, 0, 0, 0};
    private int pressNumber = -1;

    /**
     * Because gestionClick cancels the previous timer before calling this, the 500 ms limit
     * applies to the gap between two presses, not to the whole sequence. For example, three
     * presses followed by a 600 ms pause clear the array, so the next press goes back into slot 0.
     */
    private void startCounter() {
        // Resets the sequence if it is not completed within 500 ms
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Slot 7 is only filled by the eighth press, so any sequence that is still
                // unfinished when the timer fires is thrown away.
                if (buttonIDs[buttonIDs.length - 1] == 0)
                    clearEverything();
            }
        };
        handler.postDelayed(runnable, 500);
    }

    /**
     * Zeroing every slot as well as pressNumber keeps compruebaCodigo from matching leftovers of
     * an earlier attempt.
     */
    private void clearEverything() {
        pressNumber = -1;
        for (int i = 0; i < buttonIDs.length; i++)
            buttonIDs[i] = 0;
    }

    /**
     * Nothing is recorded unless DatosGenerales.MODO is 0. Otherwise each press is stored, the
     * pending reset is cancelled, the code is checked on the eighth press, and a fresh 500 ms
     * timer is started.
     */
    public void gestionClick(View view) {
        if (DatosGenerales.MODO == 0) {
            //Relleno los botones
            Log.wtf("prueba", "presionados: " + pressNumber);
            // The pre-increment moves pressNumber from -1 to 0 on the first press after a reset.
            // Reaching index 7 always leads to clearEverything below, either directly or through
            // alertEndpoints, so the index never goes past the array's eight slots.
            buttonIDs[++pressNumber] = view.getId();

            //Reinicio el contador
            if (runnable != null)
                handler.removeCallbacks(runnable);

            //Compruebo el codigo generado
            if (pressNumber == buttonIDs.length - 1) {
                if (compruebaCodigo()) {
                    alertEndpoints();
                    Toast.makeText(this, "Código correcto", Toast.LENGTH_SHORT).show();
                } else
                    clearEverything();
            }

            // The timer also restarts after a finished attempt; by then the array is already
            // cleared, so when it fires it just clears an empty array again.
            startCounter();
        }
    }

    /**
     * Builds a dialog with three buttons. Each one writes its own pair of URLs to the urlApi and
     * urlBase keys and to DatosGenerales.API_SEL and BASE_SEL, then follows the same
     * reset-and-reload steps. The three handlers differ only in the URL strings.
     */
    public void alertEndpoints() {
        final AlertDialog alertEndpoints = new AlertDialog.Builder(this).create();
        final LayoutInflater inflater = this.getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.alert_endpoints, null);

        alertEndpoints.setView(alertLayout);

        Button btnPre = (Button) alertLayout.findViewById(R.id.btn_pre);
        Button btnDemo = (Button) alertLayout.findViewById(R.id.btn_demo);
        Button btnPro = (Button) alertLayout.findViewById(R.id.btn_pro);

        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("urlApi", "https://api.staging.example/rest/api/");
                editor.putString("urlBase", "https://web.staging.example/app/");
                DatosGenerales.API_SEL = "https://api.staging.example/rest/api/";
                DatosGenerales.BASE_SEL = "https://web.staging.example/app/";
                // commit writes synchronously, so the new URLs are stored before this activity
                // finishes and the next screen starts.
                editor.commit();
                alertEndpoints.dismiss();
                // The app token, the cached mobile config and the main buttons are dropped, so
                // nothing obtained from the previous server is still in DatosGenerales when
                // CargaInicialActivity starts.
                DatosGenerales.setTOKEN_APP("");
                DatosGenerales.respuestaGetMobileConfig = null;
                DatosGenerales.botonesMain = null;
                Intent i = new Intent(OpcionesActivity.this, CargaInicialActivity.class);
                startActivity(i);
                // Finishing removes this settings screen from the back stack, so Back cannot
                // return to it from the reload.
                finish();
            }
        });

        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("urlApi", "https://api.demo.example/rest/api/");
                editor.putString("urlBase", "https://web.demo.example/app/");
                DatosGenerales.API_SEL = "https://api.demo.example/rest/api/";
                DatosGenerales.BASE_SEL = "https://web.demo.example/app/";
                editor.commit();
                alertEndpoints.dismiss();
                DatosGenerales.setTOKEN_APP("");
                DatosGenerales.respuestaGetMobileConfig = null;
                DatosGenerales.botonesMain = null;
                Intent i = new Intent(OpcionesActivity.this, CargaInicialActivity.class);
                startActivity(i);
                finish();
            }
        });

        btnPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("urlApi", "https://api.prod.example/rest/api/");
                editor.putString("urlBase", "https://web.prod.example/app/");
                DatosGenerales.API_SEL = "https://api.prod.example/rest/api/";
                DatosGenerales.BASE_SEL = "https://web.prod.example/app/";
                editor.commit();
                alertEndpoints.dismiss();
                DatosGenerales.setTOKEN_APP("");
                DatosGenerales.respuestaGetMobileConfig = null;
                DatosGenerales.botonesMain = null;
                Intent i = new Intent(OpcionesActivity.this, CargaInicialActivity.class);
                startActivity(i);
                finish();
            }
        });

        // The sequence is cleared before the dialog shows, so taps made after closing it start a
        // new attempt from slot 0.
        clearEverything();
        alertEndpoints.show();
    }

    /**
     * Matches only the exact order ARRIBA, ARRIBA, ABAJO, ABAJO, IZQUIERDA, DERECHA, IZQUIERDA,
     * DERECHA. Tapping btn1, btn1, btn2, btn2, btn3, btn4, btn3, btn4 returns true; any other
     * order, or an array still holding 0, returns false.
     */
    public boolean compruebaCodigo() {
        if (buttonIDs[0] == ARRIBA && buttonIDs[1] == ARRIBA) {
            if (buttonIDs[2] == ABAJO && buttonIDs[3] == ABAJO) {
                if (buttonIDs[4] == IZQUIERDA) {
                    if (buttonIDs[5] == DERECHA && buttonIDs[6] == IZQUIERDA && buttonIDs[7] == DERECHA)
                        return true;
                }
            }
        }
        return false;
    }

    /* END GESTION BOTONES PULSADOS*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opciones);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.opciones));
        // This must be assigned before the biometric switch is read on the next lines and before
        // any listener below can fire.
        preferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);

        swLocalizacion = findViewById(R.id.sw_localizacion);
        swNotificaciones = findViewById(R.id.sw_notificaciones);
        txtIdioma = findViewById(R.id.txt_idioma);
        swBiometria = findViewById(R.id.sw_biometria);
        txtIdiomaSel = findViewById(R.id.txt_idioma_sel);
        btnDarDeBaja = findViewById(R.id.btn_dar_de_baja);

        // The switches are set here, before their listeners are attached further down, so loading
        // the stored state neither writes preferences back nor triggers the permission request or
        // topic subscription.
        swLocalizacion.setChecked(DatosGenerales.permisoLocalizacion);
        swNotificaciones.setChecked(DatosGenerales.permisoNotificaciones);
        // The biometric flag is stored as an int: 0 means off, and any other value means on.
        swBiometria.setChecked(preferences.getInt("verificacionBiometrica", 0) != 0);
        // This only sets the switch's visibility; its checked state is already loaded even when it
        // ends up hidden.
        comprobarBiometria();

        /* BOTONES */
        btnArriba = findViewById(R.id.btn1);
        btnAbajo = findViewById(R.id.btn2);
        btnIzquierda = findViewById(R.id.btn3);
        btnDerecha = findViewById(R.id.btn4);
        btnArriba.setHapticFeedbackEnabled(false);
        btnAbajo.setHapticFeedbackEnabled(false);
        btnIzquierda.setHapticFeedbackEnabled(false);
        btnDerecha.setHapticFeedbackEnabled(false);

        // From here on, compruebaCodigo compares against the ids of these four buttons.
        ARRIBA = btnArriba.getId();
        ABAJO = btnAbajo.getId();
        IZQUIERDA = btnIzquierda.getId();
        DERECHA = btnDerecha.getId();

        btnArriba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gestionClick(view);
            }
        });

        btnAbajo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gestionClick(view);
            }
        });

        btnIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gestionClick(view);
            }
        });

        btnDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gestionClick(view);
            }
        });

        // Opens a confirmation dialog before deleting. The Cancelar button only closes it, while
        // Borrar calls WSRest.baja on a new thread, because Android does not allow network calls
        // on the main thread.
        btnDarDeBaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OpcionesActivity.this);

                builder.setTitle(getResources().getString(R.string.atencion));
                builder.setMessage(getResources().getString(R.string.esta_seguro_borrar_datos));

                builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                // Set up the buttons
                builder.setPositiveButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final RespuestaGenericaApi respuesta = WSRest.baja();

                                // Toasts and starting an activity have to happen on the UI thread,
                                // so the handling of the response is posted back to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An error of "0" means success. Any other value only
                                        // shows the generic error, and the local session and
                                        // preferences stay untouched.
                                        if (respuesta.error.equals("0")) {
                                            // desuscribirTopics starts its own thread, so clearing
                                            // the data and opening MainActivity go ahead without
                                            // waiting for the topics to be unsubscribed.
                                            desuscribirTopics();
                                            limpiaDatos();
                                            Toast.makeText(OpcionesActivity.this, "Sus datos se han borrado correctamente", Toast.LENGTH_SHORT).show();
                                            Intent i = new Intent(OpcionesActivity.this, MainActivity.class);
                                            startActivity(i);
                                        } else {
                                            Toast.makeText(OpcionesActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });

                        thread.start();
                    }
                });
                builder.show();
            }
        });

        // Only the codes fi, en and es have a label; any other value, such as "-1", leaves the
        // text that the layout sets.
        if (DatosGenerales.idiomaSeleccionado.equals("fi")) {
            txtIdiomaSel.setText(getResources().getString(R.string.suomi));
        } else if (DatosGenerales.idiomaSeleccionado.equals("en")) {
            txtIdiomaSel.setText(getResources().getString(R.string.english));
        } else if (DatosGenerales.idiomaSeleccionado.equals("es")) {
            txtIdiomaSel.setText(getResources().getString(R.string.castellano));
        }

        swLocalizacion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle commits the new value and then copies it into the matching
                // DatosGenerales field, which keeps the stored value and the static field in step.
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE).edit();
                editor.putBoolean("permisoLocalizacion", b);
                editor.commit();
                DatosGenerales.permisoLocalizacion = b;
            }
        });

        swNotificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE).edit();
                editor.putBoolean("permisoNotificaciones", b);
                editor.commit();
                DatosGenerales.permisoNotificaciones = b;
                if (b) {
                    // The permission is requested only if it is currently denied, and the answer
                    // arrives later in onRequestPermissionsResult. The subscription thread below
                    // starts right away without waiting for that answer.
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                        //Request for permissions
                        String[] permission = {Manifest.permission.POST_NOTIFICATIONS};
                        requestPermissions(permission, PERMISSION_CODE);
                    }

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Without a loaded citizen there are no topics to subscribe and no id
                            // to send, so the thread ends here.
                            if (SplashActivity.ciudadano == null) {
                                return;
                            }
                            // Topics are subscribed only when the citizen has a non-empty citizen
                            // type, but the FCM id is sent to the API in either case.
                            if (!Funciones.stringNullOrEmpty(SplashActivity.ciudadano.getTipoCiudadano())) {
                                Funciones.suscribirTopicsCiudadano(SplashActivity.ciudadano.getTopics());
                            }

                            WSRest.updateIdFcmApi(OpcionesActivity.this, SplashActivity.ciudadano.getIdCiudadano(), SplashActivity.fcmToken);
                        }
                    });
                    thread.start();
                } else {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Unsubscribes from the fixed "ciudadanos" topic and, through
                            // desuscribirTopics, from every topic the server lists. Only success
                            // is logged; a failed unsubscribe has no listener.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("ciudadanos")
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Log.d("FCMTopic", "Desuscrito con exito: ciudadanos");
                                        }
                                    });

                            desuscribirTopics();
                        }
                    });
                    thread.start();
                }
            }
        });

        swBiometria.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch off also removes idCiudadanoBIO and passBIO, so no stored
                // biometric login data outlives the setting. Turning it on only sets the flag to
                // 1.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("verificacionBiometrica", b ? 1 : 0);

                if (!b) {
                    editor.remove("idCiudadanoBIO");
                    editor.remove("passBIO");
                }
                editor.commit();
            }
        });

        txtIdioma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the language dialog. The choice is held in idiomaAux and only takes
                // effect when Aceptar is pressed.
                final AlertDialog dialogIdioma = new AlertDialog.Builder(OpcionesActivity.this).create();
                final LayoutInflater inflater = getLayoutInflater();
                final View dialogLayout = inflater.inflate(R.layout.alert_idioma, null);

                dialogIdioma.setView(dialogLayout);

                Button btnEsp = (Button) dialogLayout.findViewById(R.id.btn_esp);
                Button btnEng = (Button) dialogLayout.findViewById(R.id.btn_eng);
                Button btnSuo = (Button) dialogLayout.findViewById(R.id.btn_suo);
                Button btnAceptar = (Button) dialogLayout.findViewById(R.id.btn_aceptar);
                Button btnCancelar = (Button) dialogLayout.findViewById(R.id.btn_cancelar);

                // "-1" means no language has been chosen yet. It is replaced with the language
                // LocaleHelper reports, so one button can be highlighted, and that value stays in
                // DatosGenerales.
                if (DatosGenerales.idiomaSeleccionado.equals("-1"))
                    DatosGenerales.idiomaSeleccionado = LocaleHelper.getLanguage(OpcionesActivity.this);

                // The button for the current language is disabled and shown in the accent colour,
                // so it cannot be picked again; the other buttons keep their layout style.
                if (DatosGenerales.idiomaSeleccionado.equals("es")) {
                    btnEsp.setEnabled(false);
                    btnEsp.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    btnEsp.setTextColor(getResources().getColor(R.color.blanco));
                }

                if (DatosGenerales.idiomaSeleccionado.equals("en")) {
                    btnEng.setEnabled(false);
                    btnEng.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    btnEng.setTextColor(getResources().getColor(R.color.blanco));
                }

                if (DatosGenerales.idiomaSeleccionado.equals("fi")) {
                    btnSuo.setEnabled(false);
                    btnSuo.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    btnSuo.setTextColor(getResources().getColor(R.color.blanco));
                }

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogIdioma.dismiss();
                    }
                });

                btnEsp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each language button stores its code in idiomaAux, disables and
                        // highlights itself, and re-enables the other two in white with
                        // primary-colour text, so exactly one language is shown as selected.
                        idiomaAux = "es";
                        btnEsp.setEnabled(false);
                        btnEsp.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        btnEsp.setTextColor(getResources().getColor(R.color.blanco));

                        btnEng.setEnabled(true);
                        btnEng.setBackgroundColor(getResources().getColor(R.color.blanco));
                        btnEng.setTextColor(getResources().getColor(R.color.colorPrimary));

                        btnSuo.setEnabled(true);
                        btnSuo.setBackgroundColor(getResources().getColor(R.color.blanco));
                        btnSuo.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                });

                btnEng.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idiomaAux = "en";
                        btnEng.setEnabled(false);
                        btnEng.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        btnEng.setTextColor(getResources().getColor(R.color.blanco));

                        btnEsp.setEnabled(true);
                        btnEsp.setBackgroundColor(getResources().getColor(R.color.blanco));
                        btnEsp.setTextColor(getResources().getColor(R.color.colorPrimary));

                        btnSuo.setEnabled(true);
                        btnSuo.setBackgroundColor(getResources().getColor(R.color.blanco));
                        btnSuo.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                });

                btnSuo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idiomaAux = "fi";
                        btnSuo.setEnabled(false);
                        btnSuo.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        btnSuo.setTextColor(getResources().getColor(R.color.blanco));

                        btnEsp.setEnabled(true);
                        btnEsp.setBackgroundColor(getResources().getColor(R.color.blanco));
                        btnEsp.setTextColor(getResources().getColor(R.color.colorPrimary));

                        btnEng.setEnabled(true);
                        btnEng.setBackgroundColor(getResources().getColor(R.color.blanco));
                        btnEng.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                });

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a language has been picked, Aceptar stores it, updates
                        // DatosGenerales, applies the locale with LocaleHelper and then restarts
                        // the app through restartApp.
                        if (!idiomaAux.equals("-1")) {
                            SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE).edit();
                            editor.putString("idiomaSeleccionado", idiomaAux);
                            editor.commit();
                            DatosGenerales.idiomaSeleccionado = idiomaAux;
                            LocaleHelper.setLocale(OpcionesActivity.this, DatosGenerales.idiomaSeleccionado);
                            restartApp();
                            dialogIdioma.dismiss();
                        }
                    }
                });

                dialogIdioma.show();

            }
        });
    }

    //Handle permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_CODE is handled. Nothing happens if the permission was granted or if a
        // rationale can still be shown. Otherwise, for example after the user chose not to be
        // asked again, shouldShowRequestPermissionRationale returns false and a dialog offers to
        // open the system settings.
        switch (requestCode) {
            case PERMISSION_CODE: {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                        || (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permisos");
                    builder.setMessage("Se necesita aceptar el permiso de notificacaiones");
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // This action, with a package: URI built from this app's package name,
                            // opens the app's system details page, where the user can grant the
                            // permission by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                }
            }
            return;
        }
    }

    /**
     * Fetches the full topic list from the server on a new thread and unsubscribes from those
     * topics only when the response error is "0". The method returns at once, without waiting for
     * the thread.
     */
    private void desuscribirTopics() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaGetAllTopics respuesta = WSRest.getTopics();

                if (respuesta.respuesta.error.equals("0")) {
                    Funciones.desuscribirTopicsCiudadano(respuesta.topics);
                }
            }
        });

        thread.start();
    }

    /**
     * Shows the biometric switch only when the device can authenticate with biometrics, as the
     * log-in prompt asks. On BIOMETRIC_ERROR_UNSUPPORTED it falls back to checking for fingerprint
     * hardware.
     */
    private void comprobarBiometria() {
        BiometricManager biometricManager = BiometricManager.from(this);

        // BIOMETRIC_WEAK accepts Class 2 biometrics or stronger. The switch is shown on
        // BIOMETRIC_SUCCESS and in the fingerprint fallback below; every other result, including
        // unknown ones through default, hides it.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d("prueba", "App can authenticate using biometrics.");
                swBiometria.setVisibility(View.VISIBLE);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                swBiometria.setVisibility(View.GONE);
                Log.e("prueba", "No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                swBiometria.setVisibility(View.GONE);
                Log.e("prueba", "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                swBiometria.setVisibility(View.GONE);
                Log.e("prueba", "No enrolled fingerprints.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                swBiometria.setVisibility(View.GONE);
                Log.e("prueba", "Security update required.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                Log.e("prueba", "Unsupported.");

                // The fallback checks only whether fingerprint hardware is present, not whether
                // any fingerprint is enrolled.
                if (FingerprintManagerCompat.from(this).isHardwareDetected()) {
                    swBiometria.setVisibility(View.VISIBLE);
                } else {
                    swBiometria.setVisibility(View.GONE);
                }
                break;
            default:
                swBiometria.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears the static session (citizen, card, token, user and password), schedules
     * CargaInicialActivity and then ends the process, so the app comes back in a new process that
     * uses the new locale. NEW_TASK and CLEAR_TASK are needed because the intent is launched from
     * the application context, and they also remove the old task. Android 12 and later require a
     * mutability flag on a PendingIntent, which is why FLAG_IMMUTABLE is set.
     */
    private void restartApp() {
        SplashActivity.ciudadano = null;
        SplashActivity.tarjeta = null;
        DatosGenerales.setToken("");
        DatosGenerales.setPASS_APP("");
        DatosGenerales.setUSER_APP("");
        Intent mStartActivity = new Intent(getApplicationContext(), CargaInicialActivity.class);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int mPendingIntentId = 1013;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm goes off 100 ms after the current wall-clock time. It has to be registered
        // before System.exit ends the process, because nothing in the process runs after that.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    /**
     * Finishes this screen and starts it again with the same intent it was opened with.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Clears the static session and removes only the idCiudadano key. Language, switch settings
     * and endpoint URLs stay in the preferences file.
     */
    private void limpiaDatos() {
        SplashActivity.ciudadano = null;
        SplashActivity.tarjeta = null;
        DatosGenerales.setToken("");
        preferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        DatosGenerales.setPASS_APP("");
        DatosGenerales.setUSER_APP("");
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("idCiudadano");
        editor.commit();
    }
}
