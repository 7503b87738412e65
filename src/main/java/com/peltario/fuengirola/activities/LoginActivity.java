/*
 * Drives the citizen login screen. It prefills the form with credentials, validates them against
 * the web service on a background thread and passes a successful session to SplashActivity with
 * the user id the server returned. Each onResume first sends the user to CargaInicialActivity when
 * there is no app token. Otherwise it reloads settings from the shared preferences file into
 * VariablesGlobales.DatosGenerales, checks biometric support and may start a fingerprint
 * auto-login with credentials saved earlier. After a typed login succeeds, the credentials are
 * written to preferences and to the DBPerfiles store, and the user may be offered biometric
 * access, which bio() completes. A language dialog stores the chosen code and restarts the process
 * through restartApp().
 */
package com.peltario.fuengirola.activities;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.peltario.fuengirola.BuildConfig;
import com.peltario.fuengirola.DBPerfiles.DBPerfiles;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.LocaleHelper;
import com.peltario.fuengirola.utils.GeneralUtils;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidaUserCiudadanoApi;

import java.util.Date;

/**
 * Its fields are set by lifecycle callbacks and read later by click listeners, biometric callbacks
 * and worker threads, so the order in which onResume runs its helpers decides what those readers
 * see.
 */
public class LoginActivity extends BaseActivity {

    private EditText etUserName, etUserPass;
    private Button btnLogin, btnNuevo, btnRecordarPass, btnIdioma, btnPoliticaPrivacidad,btnAnonimo;
    private CheckBox cbPass;
    private boolean homePressed = true;
    private boolean doubleBackToExitPressedOnce = false;
    private Bundle bundle = null;
    /**
     * Public and static, and reassigned to the same preferences file by onResume, loginPersist and
     * loginPersistBIO; login() and the biometric callbacks write through whichever instance was
     * assigned last.
     */
    public static SharedPreferences sharedPreferences;

    private ConstraintLayout constraintLayoutCargando;

    /**
     * loginPersist holds the id read from preferences, while idCiudadano and pass hold the values
     * passed in as intent extras.
     */
    private String loginPersist, idCiudadano, pass;

    /**
     * Biometric choice read from preferences: -1 when the user has never been asked, 1 after
     * choosing Activar and 0 after choosing Cancelar; login() branches on these three values.
     */
    private int verificacionBiometrica;

    private BiometricPrompt.PromptInfo promptInfo;

    private TextView txtVersion;

    /**
     * Set only by biometria() and false until that runs, so loginPersistBIO and login() depend on
     * onResume calling biometria() first.
     */
    private boolean biometriaDisponible = false;

    /**
     * Request code sent with the phone-state permission request, so that the result can be matched
     * to it.
     */
    private static final int PHONE_STATUS = 101;

    /**
     * Language code picked in the dialog but not yet accepted; "-1" means nothing has been picked.
     * Because it is a field, a pick survives closing the dialog with Cancelar and is still there
     * the next time the dialog opens.
     */
    private String idiomaAux = "-1";

    /**
     * Runs on every return to the screen. Nothing else can work without an app token, so in that
     * case the screen is replaced by CargaInicialActivity and the method returns before it reads
     * any preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTOKEN_APP())) {
            Intent intent = new Intent(LoginActivity.this, CargaInicialActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Preference defaults: biometric choice -1, location and notification flags true, language
        // "es".
        sharedPreferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        verificacionBiometrica = sharedPreferences.getInt("verificacionBiometrica", -1);
        VariablesGlobales.DatosGenerales.permisoLocalizacion = sharedPreferences.getBoolean("permisoLocalizacion", true);
        VariablesGlobales.DatosGenerales.permisoNotificaciones = sharedPreferences.getBoolean("permisoNotificaciones", true);
        VariablesGlobales.DatosGenerales.idiomaSeleccionado = sharedPreferences.getString("idiomaSeleccionado","es");

        // A stored endpoint replaces the global only when it is non-empty; an empty value leaves
        // API_SEL and BASE_SEL as they were.
        if(!Funciones.stringNullOrEmpty(sharedPreferences.getString("urlApi",""))){
            VariablesGlobales.DatosGenerales.API_SEL = sharedPreferences.getString("urlApi","");
        }

        if(!Funciones.stringNullOrEmpty(sharedPreferences.getString("urlBase", ""))){
            VariablesGlobales.DatosGenerales.BASE_SEL = sharedPreferences.getString("urlBase", "");
            // The recovery link is built by plain concatenation, so any separating slash has to
            // come from BASE_SEL.
            VariablesGlobales.DatosGenerales.RECUPERA_PASS_URL = VariablesGlobales.DatosGenerales.BASE_SEL + "user/olvidaPassword.htm";
        }


        // "-1" counts as no saved language, and the current locale is then left as it is.
        if (!VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("-1")) {
            LocaleHelper.setLocale(this, VariablesGlobales.DatosGenerales.idiomaSeleccionado);
        }

        if (VariablesGlobales.DatosGenerales.permisoNotificaciones) {
            // Subscribes to the "ciudadanos" topic whenever the notification flag is on, and that
            // flag defaults to true when nothing is stored.
            Funciones.suscribirTopic("ciudadanos");
        }

        // Order matters: biometria() sets biometriaDisponible, which loginPersistBIO reads before
        // it decides whether to show the fingerprint prompt; loginPersist then fills the text
        // fields.
        biometria();
        loginPersistBIO();
        loginPersist();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only binds views and listeners; the token check and the settings reload happen in
        // onResume, which runs after this.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_login);

        etUserName = (EditText) findViewById(R.id.et_username);
        etUserPass = (EditText) findViewById(R.id.et_pass);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnNuevo = (Button) findViewById(R.id.btn_nuevo);
        btnRecordarPass = (Button) findViewById(R.id.btn_recordar_pass);
        constraintLayoutCargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);
        txtVersion = (TextView) findViewById(R.id.txt_version);
        btnAnonimo = (Button) findViewById(R.id.btn_anonimo);
        cbPass = (CheckBox) findViewById(R.id.cb_mostrar_pass);
        btnIdioma = (Button) findViewById(R.id.btn_idioma);
        btnPoliticaPrivacidad = (Button) findViewById(R.id.btn_politica_privacidad);


        // -1 is PackageManager.PERMISSION_DENIED, so the permission is requested only when it has
        // not been granted yet.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == -1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATUS);
        }

        btnIdioma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is rebuilt on every tap, so the highlighted button always reflects
                // the current idiomaSeleccionado.
                final AlertDialog dialogIdioma = new AlertDialog.Builder(LoginActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.alert_idioma, null);
                dialogIdioma.setView(dialogLayout);

                final Button btnEsp, btnEng, btnSuo, btnAceptar, btnCancelar;

                btnEsp = (Button) dialogLayout.findViewById(R.id.btn_esp);
                btnEng = (Button) dialogLayout.findViewById(R.id.btn_eng);
                btnSuo = (Button) dialogLayout.findViewById(R.id.btn_suo);
                btnAceptar = (Button) dialogLayout.findViewById(R.id.btn_aceptar);
                btnCancelar = (Button) dialogLayout.findViewById(R.id.btn_cancelar);

                // When no language is saved, the device language from LocaleHelper is used so that
                // the matching button can be highlighted.
                if (VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("-1")) {
                    VariablesGlobales.DatosGenerales.idiomaSeleccionado = LocaleHelper.getLanguage(LoginActivity.this);
                }

                // The current language's button is shown selected and disabled so that it cannot
                // be picked again; a code other than "es", "en" or "fi" highlights no button.
                if (VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("es")) {
                    btnEsp.setEnabled(false);
                    btnEsp.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    btnEsp.setTextColor(getResources().getColor(R.color.blanco));
                }

                if (VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("en")) {
                    btnEng.setEnabled(false);
                    btnEng.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    btnEng.setTextColor(getResources().getColor(R.color.blanco));
                }

                if (VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("fi")) {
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

                // Each language button selects itself and resets the other two to the unselected
                // colours, so exactly one button stays highlighted.
                btnEsp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                        // Without a pick, Aceptar does nothing and the dialog stays open.
                        if (!idiomaAux.equals("-1")) {

                            SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences(LoginActivity.this.getString(R.string.preferences_file), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("idiomaSeleccionado", idiomaAux);
                            // commit() writes synchronously, which matters because restartApp()
                            // ends the process right after this; a write still pending at that
                            // point would not be kept.
                            editor.commit();

                            VariablesGlobales.DatosGenerales.idiomaSeleccionado = idiomaAux;
                            // The locale is applied before the restart, and the saved code is
                            // applied again by the onResume of the next session.
                            LocaleHelper.setLocale(LoginActivity.this, VariablesGlobales.DatosGenerales.idiomaSeleccionado);

                            restartApp();

                            dialogIdioma.dismiss();
                        }
                    }
                });
                dialogIdioma.show();
            }
        });

        Date buildDate = BuildConfig.BUILD_TIME;
        // Shows year.month rDay from the build timestamp. Date.getYear() counts from 1900 and
        // getMonth() starts at zero, hence the +1900 and +1, so month index 0 prints as 1.
        txtVersion.setText("" + (buildDate.getYear() + 1900) + "." + (buildDate.getMonth() + 1) + " r" + buildDate.getDate());

        // The loading overlay is raised above its siblings so that it covers the form when shown,
        // and it starts hidden.
        constraintLayoutCargando.bringToFront();
        constraintLayoutCargando.setVisibility(View.GONE);

        // The password starts masked, and the checkbox turns the masking off and on.
        etUserPass.setTransformationMethod(PasswordTransformationMethod.getInstance());

        cbPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etUserPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etUserPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden for both fields so that the overlay and any toast are not
                // covered.
                imm.hideSoftInputFromWindow(etUserName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etUserPass.getWindowToken(), 0);

                // The overlay is shown before the connectivity check, and every path hides it
                // again: the no-connection branch here and each outcome inside login().
                constraintLayoutCargando.setVisibility(View.VISIBLE);

                if (!Funciones.checkConexionInternet(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
                    constraintLayoutCargando.setVisibility(View.GONE);
                } else {
                    /*Iniciamos sesión con tu usuario ciudadano*/
                    login();
                }
            }
        });


        btnAnonimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous access goes to its own registration screen and leaves this one on the
                // back stack.
                Intent intentAnonimo = new Intent(LoginActivity.this, RegistroAnonimoActivity.class);
                startActivity(intentAnonimo);
            }
        });

        btnNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // New users first go through CompruebaPadronActivity rather than a sign-up form on
                // this screen.
                Intent intentComprueba = new Intent(LoginActivity.this, CompruebaPadronActivity.class);
                startActivity(intentComprueba);


            }
        });

        btnRecordarPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.wtf("prueba", "url: " + VariablesGlobales.DatosGenerales.RECUPERA_PASS_URL);
                // Opens the recovery URL in an external viewer; the URL is whatever onResume or
                // VariablesGlobales left in RECUPERA_PASS_URL.
                Intent surveyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VariablesGlobales.DatosGenerales.RECUPERA_PASS_URL));
                startActivity(surveyIntent);
            }
        });

        btnPoliticaPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy URL comes from the mobile config response, so the button does
                // nothing until that response has loaded.
                if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig == null) return;
                Intent surveyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getUrlPrivacidad()));
                startActivity(surveyIntent);
            }
        });


        // Prefills the form from preferences now; onResume calls it again each time the screen
        // returns.
        loginPersist();

        bundle = getIntent().getExtras();
        // A launch that carries an "id" extra is treated as a notification: the bundle is stored
        // globally and AlertWindowActivity opens on top of this screen with "log" set to false.
        if (bundle != null && bundle.getString("id") != null) {
            VariablesGlobales.DatosGenerales.setBUNDLE_NOTIFICACION(bundle);
            Intent intent = new Intent(LoginActivity.this, AlertWindowActivity.class);
            intent.putExtra("log", false);
            startActivity(intent);
        }

        // Credentials passed as extras override the saved ones because they are written after
        // loginPersist(), but only when both are non-empty.
        idCiudadano = getIntent().getStringExtra("idCiudadano");
        pass = getIntent().getStringExtra("pass");
        if (!Funciones.stringNullOrEmpty(idCiudadano) && !Funciones.stringNullOrEmpty(pass)) {

            etUserName.setText(idCiudadano);
            etUserPass.setText(pass);
        }


    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish() so that it replaces the default
        // transition.
        overridePendingTransition(R.anim.splashfadein, R.anim.splashfadeout);
    }

    /**
     * Shows the fingerprint prompt and, on success, logs in with the saved biometric id and
     * password without any typing. The web call runs on a new thread, and its result is handled
     * back on the UI thread.
     */
    private void autologinBiometrico(String id, String pass) {

        BiometricPrompt biometricPrompt = new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // An error or a cancelled prompt only leaves the user on the normal login form.
                super.onAuthenticationError(errorCode, errString);


            }

            @Override
            public void onAuthenticationSucceeded(@NonNull final BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The id and password are sent exactly as stored, with no trimming or
                        // upper-casing.
                        final RespuestaValidaUserCiudadanoApi respuesta = WSRest.validaUserCiudadanoApi(LoginActivity.this, id, pass);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (respuesta != null) {
                                    if (respuesta.error == null) {

                                        final Intent intent = new Intent().setClass(LoginActivity.this, SplashActivity.class);


                                        // Profile bookkeeping runs on its own thread. With no
                                        // profiles, a first profile named "Yo" is added; otherwise
                                        // the "Yo" profile is updated and borraCoincidentes is
                                        // called with the id.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DBPerfiles dbPerfiles = new DBPerfiles(LoginActivity.this);
                                                if (dbPerfiles.numeroPerfiles() == 0) {
                                                    dbPerfiles.addPerfil("Yo", id, pass);
                                                } else {
                                                    dbPerfiles.modificaPerfilYo(id, pass);
                                                    dbPerfiles.borraCoincidentes(id);
                                                }
                                            }
                                        }).start();

                                        //Guardar credeciales Ciudadano
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // The biometric credentials are also saved as the regular
                                        // ones, so loginPersist() prefills them next time.
                                        editor.putString("idCiudadano", id);
                                        editor.putString("pass", pass);
                                        editor.commit();

                                        // The id passed on is the one the server returned, not the
                                        // one stored for biometrics.
                                        intent.putExtra("id", respuesta.user);
                                        startActivity(intent);

                                    } else {
                                        // A response with error set shows the server's message,
                                        // and a null response, handled below, shows the generic
                                        // error.
                                        Toast.makeText(LoginActivity.this, respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // This fires for each finger that is not recognised while the prompt stays open,
                // so the toast can repeat.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.autenticacion_ha_fallado), Toast.LENGTH_SHORT).show();
            }
        });

        // PromptInfo needs negative button text when the device credential is not an allowed
        // fallback; the prompt shows it as the Cancel action.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.acceso_por_huella))
                .setSubtitle(getString(R.string.app_marratxi_ciudadano))
                .setNegativeButtonText(getResources().getString(R.string.cancelar))
                .build();

        biometricPrompt.authenticate(promptInfo);

    }

    /**
     * Starts the automatic fingerprint login only when the hardware is usable, the stored choice
     * is 1 and both biometric credentials are non-empty; otherwise it does nothing.
     */
    public void loginPersistBIO() {

        sharedPreferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        verificacionBiometrica = sharedPreferences.getInt("verificacionBiometrica", -1);

        if (biometriaDisponible) {
            if (verificacionBiometrica == 1) {
                String idBio = sharedPreferences.getString("idCiudadanoBIO", "");
                String passBio = sharedPreferences.getString("passBIO", "");

                if (!Funciones.stringNullOrEmpty(idBio) && !Funciones.stringNullOrEmpty(passBio)) {
                    autologinBiometrico(idBio, passBio);
                }
            }
        }
    }

    /**
     * Fills the form from saved credentials only when both the id and the password are non-empty,
     * so an id saved alone leaves the fields unchanged. Non-empty intent extras then replace
     * whatever was filled.
     */
    public void loginPersist() {

        sharedPreferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        loginPersist = sharedPreferences.getString("idCiudadano", "");

        if (!sharedPreferences.getString("idCiudadano", "").equals("") && !sharedPreferences.getString("pass", "").equals("")) {
            etUserName.setText(loginPersist);
            etUserPass.setText(sharedPreferences.getString("pass", ""));
        }
        idCiudadano = getIntent().getStringExtra("idCiudadano");
        pass = getIntent().getStringExtra("pass");

        if (!Funciones.stringNullOrEmpty(idCiudadano) && !Funciones.stringNullOrEmpty(pass)) {
            etUserName.setText(idCiudadano);
            etUserPass.setText(pass);
        }
    }

    /**
     * Asks for confirmation before calling GeneralUtils.exitAppFinal, unless
     * doubleBackToExitPressedOnce is already set, in which case it exits at once.
     */
    private void exitApp() {
        if (!doubleBackToExitPressedOnce) {

            final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
            alertDialog.setTitle(getString(R.string.salir));
            alertDialog.setMessage(getString(R.string.seguro_que_desea_salir));

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GeneralUtils.exitAppFinal(LoginActivity.this);
                }
            });

            alertDialog.show();
        } else {
            GeneralUtils.exitAppFinal(LoginActivity.this);
        }
    }

    /**
     * Maps canAuthenticate(BIOMETRIC_WEAK) onto biometriaDisponible; any result code not listed in
     * the switch leaves the flag as it was.
     */
    public void biometria() {
        BiometricManager biometricManager = BiometricManager.from(LoginActivity.this);
        int res = biometricManager.canAuthenticate(BIOMETRIC_WEAK);
        switch (res) {
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:

                biometriaDisponible = false;

                Log.e("prueba", "No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:

                biometriaDisponible = false;

                Log.e("prueba", "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:

                biometriaDisponible = false;

                Log.e("prueba", "No fingerprints enrolled.");
                break;
            // When the framework reports the weak class as unsupported, the older fingerprint API
            // decides: detected hardware counts as available, and enrolment is not checked on this
            // path.
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:

                Log.e("prueba", "Unsupported.");
                FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
                boolean present = manager.isHardwareDetected();

                biometriaDisponible = present;

                break;
            case BiometricManager.BIOMETRIC_SUCCESS:

                biometriaDisponible = true;

                Log.d("prueba", "App can authenticate using biometrics.");
                break;
        }
    }

    /**
     * Confirms with a fingerprint right after a successful typed login. On success it stores
     * usuario and pass as the biometric credentials that loginPersistBIO reads later, then opens
     * SplashActivity. Errors and failed reads only show a toast, so the user stays on this screen.
     */
    public void bio(final String usuario, final String pass) {
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // The system's error text is appended to the local prefix, so the toast shows the
                // reason, including a cancel.
                Toast.makeText(getApplicationContext(), getString(R.string.error_autenticacion) + errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.credenciales_correctas), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent().setClass(LoginActivity.this, SplashActivity.class);
                intent.putExtra("id", usuario);

                //Guardar credeciales Ciudadano
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("idCiudadanoBIO", usuario);
                editor.putString("passBIO", pass);
                editor.commit();

                startActivity(intent);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getApplicationContext(), R.string.autenticacion_ha_fallado,
                        Toast.LENGTH_SHORT).show();
            }
        });

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.acceso_por_huella))
                .setSubtitle(getString(R.string.app_marratxi_ciudadano))
                .setNegativeButtonText(getResources().getString(R.string.cancelar))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Clears the static session state, schedules CargaInicialActivity through AlarmManager and
     * ends the process, so that the app starts again from scratch with the new locale.
     */
    private void restartApp() {
        SplashActivity.ciudadano = null;
        SplashActivity.tarjeta = null;
        VariablesGlobales.DatosGenerales.setToken("");
        VariablesGlobales.DatosGenerales.setPASS_APP("");
        VariablesGlobales.DatosGenerales.setUSER_APP("");
        Intent intent = new Intent(getApplicationContext(), CargaInicialActivity.class);
        // CLEAR_TASK together with NEW_TASK starts a fresh task, and NEW_TASK is also needed
        // because the intent is launched from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // 1013 is the PendingIntent request code; FLAG_IMMUTABLE stops the receiver from changing
        // the wrapped intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 1013, intent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm set 100 ms ahead in wall-clock time; it fires after System.exit has ended
        // this process and launches the app again.
        mgr.set(AlarmManager.RTC,
                System.currentTimeMillis() + 100L, mPendingIntent); /* 100 ms */

        System.exit(0);
    }

    /**
     * Copies the typed credentials to the globals and checks them on a new thread. The username is
     * trimmed and every whitespace character is removed from the password, so " ana " becomes
     * "ana" and "ab c" becomes "abc". The username is upper-cased only for the web call.
     */
    public void login() {

        VariablesGlobales.DatosGenerales.setUSER_APP(etUserName.getText().toString().trim());
        VariablesGlobales.DatosGenerales.setPASS_APP(etUserPass.getText().toString().replaceAll("\\s+",""));

        new Thread(new Runnable() {
            @Override
            public void run() {
                final RespuestaValidaUserCiudadanoApi respuesta = WSRest.validaUserCiudadanoApi(LoginActivity.this, etUserName.getText().toString().trim().toUpperCase(), etUserPass.getText().toString().replaceAll("\\s+",""));
                // A null response means the service call failed and gets the generic error, while
                // a response with error set or without a user means the credentials were rejected.
                if (respuesta != null) {
                    if (!(respuesta.error != null) && respuesta.user != null) {

                        //Guardar credeciales Ciudadano
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The id saved here is the one the server returned, while the profile
                        // store below gets the typed, trimmed name without upper-casing.
                        editor.putString("idCiudadano", respuesta.user);
                        editor.putString("pass", etUserPass.getText().toString().replaceAll("\\s+",""));
                        editor.commit();


                        // Runs on this worker thread, so the database work stays off the UI
                        // thread.
                        DBPerfiles dbPerfiles = new DBPerfiles(LoginActivity.this);
                        if (dbPerfiles.numeroPerfiles() == 0) {
                            dbPerfiles.addPerfil("Yo", etUserName.getText().toString().trim(), etUserPass.getText().toString().replaceAll("\\s+",""));
                        } else {
                            dbPerfiles.modificaPerfilYo(etUserName.getText().toString().trim(), etUserPass.getText().toString().replaceAll("\\s+",""));
                            dbPerfiles.borraCoincidentes(etUserName.getText().toString().trim());
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                constraintLayoutCargando.setVisibility(View.GONE);
                            }
                        });


                        // Dialogs and the biometric prompt have to be created on the UI thread,
                        // hence runOnUiThread.
                        if (biometriaDisponible) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String idBio = sharedPreferences.getString("idCiudadanoBIO", "");
                                    String passBio = sharedPreferences.getString("passBIO", "");

                                    // -1 means the user was never asked, so a dialog asks once:
                                    // Activar saves 1 and starts bio(), while Cancelar saves 0 and
                                    // continues to SplashActivity. These clicks change only the
                                    // stored value, and the field is read again on the next
                                    // onResume.
                                    if (verificacionBiometrica == -1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setTitle(getResources().getString(R.string.validacion_biometrica));
                                        builder.setMessage(getResources().getString(R.string.desea_habilitar_validacion_biometrica));
                                        builder.setPositiveButton(getResources().getString(R.string.activar), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                //Guardar
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putInt("verificacionBiometrica", 1);
                                                editor.commit();


                                                bio(respuesta.user, etUserPass.getText().toString().replaceAll("\\s+",""));
                                            }
                                        });
                                        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                //Guardar
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putInt("verificacionBiometrica", 0);
                                                editor.commit();

                                                Intent intent = new Intent().setClass(LoginActivity.this, SplashActivity.class);
                                                intent.putExtra("id", respuesta.user);
                                                startActivity(intent);
                                            }
                                        });
                                        builder.show();
                                    } else {
                                        if (verificacionBiometrica == 1) {
                                            // With biometrics enabled, the prompt runs again when
                                            // no biometric credentials are stored or when the same
                                            // user now has a different password. For example, with
                                            // "A"/"x" stored, a login as "A" with "y" calls bio(),
                                            // while a login as "B" goes to SplashActivity and the
                                            // stored credentials stay those of "A".
                                            if (Funciones.stringNullOrEmpty(idBio) || Funciones.stringNullOrEmpty(passBio)
                                                    || (idBio.equals(respuesta.user) && !passBio.equals(etUserPass.getText().toString().replaceAll("\\s+","")))) {
                                                bio(respuesta.user, etUserPass.getText().toString().replaceAll("\\s+",""));
                                            } else {
                                                Intent intent = new Intent().setClass(LoginActivity.this, SplashActivity.class);
                                                intent.putExtra("id", respuesta.user);
                                                startActivity(intent);
                                            }
                                        } else {
                                            // A stored choice of 0 skips biometrics and continues
                                            // directly.
                                            Intent intent = new Intent().setClass(LoginActivity.this, SplashActivity.class);
                                            intent.putExtra("id", respuesta.user);
                                            startActivity(intent);
                                        }
                                    }

                                }
                            });
                        } else {
                            // Without biometric support, SplashActivity is started directly from
                            // this worker thread.
                            final Intent intent = new Intent().setClass(LoginActivity.this, SplashActivity.class);
                            intent.putExtra("id", respuesta.user);
                            startActivity(intent);
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rejected credentials keep the typed values in the form so they
                                // can be corrected.
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.el_login_no_es_correcto), Toast.LENGTH_SHORT).show();
                                constraintLayoutCargando.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                            constraintLayoutCargando.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }
}
