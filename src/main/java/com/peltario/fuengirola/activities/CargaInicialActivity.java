/*
 * Runs the app's startup sequence. It loads saved settings into VariablesGlobales, handles any
 * notification bundle the app was launched with, and then chains background requests before moving
 * the user on. The chain goes autenticaUsuarioGenerico (app token), then getConfiguracionInicial
 * (mobile config and splash image), then comprobarVersion (minimum version and rooted-device
 * gate), and ends in login with saved credentials or in MainActivity. Each network step runs on a
 * new thread and returns to the UI thread through runOnUiThread. Each failure stops the chain with
 * a non-cancelable dialog.
 */
package com.peltario.fuengirola.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.scottyab.rootbeer.RootBeer;
import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.BuildConfig;
import com.peltario.fuengirola.DBPerfiles.DBPerfiles;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.LocaleHelper;
import com.peltario.fuengirola.services.ConnectionService;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidaUserCiudadanoApi;

import java.util.Date;

public class CargaInicialActivity extends BaseActivity {

    private TextView txtVersion;
    public ImageView imgSplash;

    private Bundle bundle = null;
    /**
     * Static, and reassigned in both onCreate and onResume; the delayed callback in
     * comprobarVersion reads the saved credentials from it.
     */
    public static SharedPreferences sharedPreferences;

    /**
     * Reapplies the language and server URLs each time the screen returns to the foreground, so
     * values saved to preferences since onCreate take effect. An empty stored URL leaves the
     * current global value untouched.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sharedPreferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        VariablesGlobales.DatosGenerales.idiomaSeleccionado = sharedPreferences.getString("idiomaSeleccionado", "es");

        if(!Funciones.stringNullOrEmpty(sharedPreferences.getString("urlApi", ""))){
            VariablesGlobales.DatosGenerales.API_SEL = sharedPreferences.getString("urlApi", "");
        }
        if(!Funciones.stringNullOrEmpty(sharedPreferences.getString("urlBase", ""))){
            VariablesGlobales.DatosGenerales.BASE_SEL = sharedPreferences.getString("urlBase", "");
            // The password-recovery URL is derived from the base URL, so it is rebuilt only when a
            // base URL is stored.
            VariablesGlobales.DatosGenerales.RECUPERA_PASS_URL = VariablesGlobales.DatosGenerales.BASE_SEL + "user/olvidaPassword.htm";
        }

        // A stored value of "-1" skips setLocale and leaves the current locale in place; the
        // default when nothing is stored is "es".
        if(!VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("-1")){
            LocaleHelper.setLocale(this, VariablesGlobales.DatosGenerales.idiomaSeleccionado);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carga_inicial);
        // The connection watch starts here, in the foreground, where every start passes.
        startService(new Intent(this, ConnectionService.class));


        imgSplash = findViewById(R.id.img_splash);
        txtVersion = findViewById(R.id.txt_version);

        // Repeats the onResume loading, and also reads the two permission flags, which default to
        // true when never saved.
        sharedPreferences = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        VariablesGlobales.DatosGenerales.idiomaSeleccionado = sharedPreferences.getString("idiomaSeleccionado", "es");
        VariablesGlobales.DatosGenerales.permisoLocalizacion = sharedPreferences.getBoolean("permisoLocalizacion", true);
        VariablesGlobales.DatosGenerales.permisoNotificaciones = sharedPreferences.getBoolean("permisoNotificaciones", true);

        if(!Funciones.stringNullOrEmpty(sharedPreferences.getString("urlApi", ""))){
            VariablesGlobales.DatosGenerales.API_SEL = sharedPreferences.getString("urlApi", "");
        }
        if(!Funciones.stringNullOrEmpty(sharedPreferences.getString("urlBase", ""))){
            VariablesGlobales.DatosGenerales.BASE_SEL = sharedPreferences.getString("urlBase", "");
            VariablesGlobales.DatosGenerales.RECUPERA_PASS_URL = VariablesGlobales.DatosGenerales.BASE_SEL + "user/olvidaPassword.htm";
        }

        if(!VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("-1")){
            LocaleHelper.setLocale(this, VariablesGlobales.DatosGenerales.idiomaSeleccionado);
        }

        // Without extras the startup chain starts straight away. With extras, the type key decides
        // between the info dialog and the normal chain.
        Bundle extras = getIntent().getExtras();
        bundle = extras;
        if(extras != null){
            //SI LLEGA UN BUNDLE DE NOTIFICACION
            String padreTipo = "";
            if(bundle.containsKey("type")){
                padreTipo = bundle.getString("type");
            }
            // padreTipo starts as an empty string, so a bundle without a type key falls through to
            // the else branch.
            if (padreTipo.equals("info")){

                String texto = "";
                String imagen = "";
                String titulo = "";

                if(bundle.containsKey("texto")){
                    texto = bundle.getString("texto");
                }
                if(bundle.containsKey("imagen")){
                    imagen = bundle.getString("imagen");
                }
                if(bundle.containsKey("titulo")){
                    titulo = bundle.getString("titulo");
                }

                // An info notification only shows its title, text and optional image in a
                // non-cancelable dialog. This path never authenticates or continues startup.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final AlertDialog alert = builder.create();
                View customLayout = getLayoutInflater().inflate(R.layout.alert_notificacion_info, null);
                alert.setView(customLayout);

                final TextView txtTitulo = customLayout.findViewById(R.id.txt_titulo);
                final ImageView imgIcono = customLayout.findViewById(R.id.img);
                final TextView txtTexto = customLayout.findViewById(R.id.txt_texto);
                final ConstraintLayout btnCerrar = customLayout.findViewById(R.id.btn_cerrar);

                txtTitulo.setText(titulo);
                if(!Funciones.stringNullOrEmpty(imagen)){
                    imgIcono.setVisibility(View.VISIBLE);
                    // Picasso fetches the image asynchronously from the URL carried in the
                    // notification, so the dialog appears before the image does.
                    Picasso.get().load(imagen).into(imgIcono);
                }else{
                    imgIcono.setVisibility(View.GONE);
                }

                txtTexto.setText(texto);

                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing the dialog finishes the activity and then ends the whole process
                        // with System.exit(0).
                        finish();
                        System.exit(0);
                    }
                });

                alert.setCancelable(false);
                alert.show();
            }else{
                //SI LLEGA UNA NOTIFICACION CON ID SE GUARDA Y SE ABRE LA VENTANA DE AVISO

                if(bundle.getString("id") != null){
                    // The bundle is kept globally for AlertWindowActivity, which is opened with
                    // log=false. autenticaUsuarioGenerico runs afterwards whether or not an id was
                    // present.
                    VariablesGlobales.DatosGenerales.setBUNDLE_NOTIFICACION(bundle);

                    Intent intent = new Intent(this, AlertWindowActivity.class);
                    intent.putExtra("log", false);
                    startActivity(intent);

                }
                autenticaUsuarioGenerico();

            }
        }else{
            autenticaUsuarioGenerico();
        }


        // The deprecated Date getters return the year minus 1900 and a zero-based month, which is
        // why 1900 and 1 are added.
        Date compileDate = BuildConfig.BUILD_TIME;

        int year = compileDate.getYear()+1900;
        int month = compileDate.getMonth()+1;
        int day = compileDate.getDate();

        // The label has the form year.month rday with no zero padding; for example, month index 0
        // and day 5 give "<year>.1 r5".
        txtVersion.setText(year+"."+month+" r"+day);
        Log.wtf("prueba", compileDate.toString());
    }

    /**
     * First step of the chain. It checks connectivity, then exchanges the fixed app credentials
     * from VariablesGlobales for a token on a worker thread. On success the token is stored
     * globally and getConfiguracionInicial follows; on failure a dialog explains the problem.
     */
    public void autenticaUsuarioGenerico(){
        if(Funciones.checkConexionInternet(this)){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final RespuestaValidaUserCiudadanoApi respuesta = WSRest.validaUserGenericoApi(CargaInicialActivity.this, VariablesGlobales.DatosGenerales.getUSER_APP(), VariablesGlobales.DatosGenerales.getPASS_APP());
                    if(respuesta != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(respuesta != null){
                                    if(respuesta.error == null){
                                        // The token is stored globally before the next step
                                        // starts.
                                        VariablesGlobales.DatosGenerales.setTOKEN_APP(respuesta.token);
                                        getConfiguracionInicial();
                                    }else{
                                        new AlertDialog.Builder(CargaInicialActivity.this).setCancelable(false).setTitle("Error").setMessage(R.string.error_autenticar_aplicacion).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Accept closes the screen only when MODO is not 0.
                                                // With MODO equal to 0 the dialog just dismisses and
                                                // the screen stays open with the chain halted, and
                                                // the same rule applies to every error dialog in
                                                // this class.
                                                if(VariablesGlobales.DatosGenerales.MODO != 0){
                                                    finish();
                                                }
                                            }
                                        }).show();
                                    }
                                }else{
                                    new AlertDialog.Builder(CargaInicialActivity.this).setCancelable(false).setTitle(R.string.error).setMessage(R.string.error_generico).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(VariablesGlobales.DatosGenerales.MODO != 0){
                                                finish();
                                            }
                                        }
                                    }).show();
                                }
                            }
                        });
                    }else{
                        // A null response is treated as the server being unreachable and gets its
                        // own message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(CargaInicialActivity.this).setCancelable(false).setTitle(R.string.error).setMessage(R.string.no_se_ha_podido_conectar_con_el_servidor).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(VariablesGlobales.DatosGenerales.MODO != 0){
                                            finish();
                                        }
                                    }
                                }).show();
                            }
                        });
                    }
                }
            });
            thread.start();
        }else{
            // With no connection the request is never attempted.
            new AlertDialog.Builder(CargaInicialActivity.this).setCancelable(false).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.error_de_conexion)).setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(VariablesGlobales.DatosGenerales.MODO != 0){
                        finish();
                    }
                }
            }).show();
        }
    }

    /**
     * Second step. It stores the mobile config in the shared
     * VariablesGlobales.DatosGenerales.respuestaGetMobileConfig, which comprobarVersion and its
     * worker read again later. A null result shows a generic error and stops the chain.
     */
    public void getConfiguracionInicial(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VariablesGlobales.DatosGenerales.respuestaGetMobileConfig = WSRest.getMobileConfig();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig != null){

                            // The splash image URL is the image base at index 0 followed by the
                            // file name from the config. Picasso loads it asynchronously while the
                            // version check goes on.
                            Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes(0)+VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getImagenSplash()).into(imgSplash);
                            comprobarVersion(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getVersion());
                        }else{
                            new AlertDialog.Builder(CargaInicialActivity.this).setCancelable(false).setTitle("Error").setMessage(R.string.error_generico).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(VariablesGlobales.DatosGenerales.MODO != 0){
                                        finish();
                                    }
                                }
                            }).show();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Third step, which continues only when the installed versionCode is at least versionMinima.
     * For example, a minimum of 12 with 12 installed passes, while 11 installed shows the update
     * dialog. After that, a device that RootBeer reports as rooted gets a blocking dialog whose
     * only button finishes the screen. Otherwise startup moves on after an optional pause.
     */
    public void comprobarVersion(int versionMinima){
        final String packageName=getApplicationContext().getPackageName();
        final String urlAux="market://details?id="+packageName;
         String urlMarket="http://play.google.com/store/apps/details?id="+packageName;
        AlertDialog.Builder mensajeAlerta = new AlertDialog.Builder(
                this);
        mensajeAlerta.setTitle(R.string.actualice_la_aplicacion);
        mensajeAlerta.setMessage(R.string.necesario_actualizar_para_continuar);
        mensajeAlerta.setCancelable(false);
        mensajeAlerta.setPositiveButton(R.string.actualizar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // The market: scheme link is tried first. When no installed app handles
                        // it, ActivityNotFoundException is caught and the web store link opens
                        // instead.
                        try{
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(urlAux)));
                        }catch(ActivityNotFoundException anfe){
                            startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse(urlMarket)));
                        }

                    }
                });

        // Declining the update closes this screen without continuing startup.
        mensajeAlerta.setNegativeButton(R.string.cerrar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } );

        if(versionMinima<= getAppVersionInt()){
            //Comprobación de la root del terminal
            RootBeer rootBeer = new RootBeer(this);
            if (!rootBeer.isRooted()){
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The 2500 ms pause happens only when the config names a splash image, so
                        // the splash stays visible for that long. Without one, the next step
                        // starts at once. The pause runs on a worker thread so the UI thread is
                        // not blocked.
                        if(!Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getImagenSplash())){
                            try {
                                Thread.sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The stored idCiudadano and pass act as saved credentials. Both
                                // must be non-empty to attempt login; otherwise MainActivity
                                // opens.
                                String idPerfilActual = sharedPreferences.getString("idCiudadano","");
                                String token = sharedPreferences.getString("pass","");

                                if (!sharedPreferences.getString("idCiudadano","").equals("") && !sharedPreferences.getString("pass","").equals("")){
                                    login(idPerfilActual, token);
                                }else {
                                    Intent intent = new Intent(CargaInicialActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
                thread.start();
            }else {
                AlertDialog.Builder mensajeAlertaRoot = new AlertDialog.Builder(
                        this);
                mensajeAlertaRoot.setTitle("Terminal rooteado");
                mensajeAlertaRoot.setMessage("No puede utilizar esta app si su terminal esta rooteado");
                mensajeAlertaRoot.setCancelable(false);
                mensajeAlertaRoot.setNegativeButton(R.string.cerrar,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        } );
                mensajeAlertaRoot.show();
            }
        }else{
            //MOSTRAR MENSAJE ACTUALIZAR APP
            mensajeAlerta.show();
        }
    }

    /**
     * Final step. It validates the saved credentials on a worker thread, with the login
     * upper-cased. Success opens SplashActivity with the id as an extra. An error, a missing user
     * or no response at all opens MainActivity instead.
     */
    public void login(String login, String pass) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaValidaUserCiudadanoApi respuestaToken = WSRest.validaUserCiudadanoApi(CargaInicialActivity.this, login.toUpperCase(), pass);
                if(respuestaToken != null){

                    // Success requires both a null error and a non-null user.
                    if(respuestaToken.error == null && respuestaToken.user != null){

                        // Creates a profile named "Yo" with these credentials only when the local
                        // profile database is empty. It runs on its own thread, and SplashActivity
                        // is started without waiting for it.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DBPerfiles dbPerfiles = new DBPerfiles(CargaInicialActivity.this);
                                if (dbPerfiles.numeroPerfiles() == 0){
                                    dbPerfiles.addPerfil("Yo", login, pass);
                                }
                            }
                        });
                        thread.start();
                        Intent intent = new Intent(CargaInicialActivity.this, SplashActivity.class);
                        intent.putExtra("id", login);
                        startActivity(intent);
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CargaInicialActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CargaInicialActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    //Obtener versionCode desde Android Manifest
    public Integer getAppVersionInt(){
        // The return type is boxed so a failed package lookup can return null.
        try {
            PackageInfo packageInfo = getBaseContext().getPackageManager().getPackageInfo(getPackageName(),0);
            Integer version=packageInfo.versionCode ;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
