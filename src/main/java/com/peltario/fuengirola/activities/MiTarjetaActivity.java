/*
 * Acts as the hub of the citizen's account: each button opens a related screen, and some buttons
 * first check the logged-in session. It reads the static SplashActivity.ciudadano and
 * SplashActivity.tarjeta and the mobile config in VariablesGlobales.DatosGenerales, so those must
 * be set before a button is pressed. The purchase and top-up buttons are shown or hidden from the
 * config's getPagoPermitido() in onCreate and again in onResume. Logging out starts topic
 * unsubscription on a worker thread, clears the shared session state on the UI thread, and returns
 * to MainActivity.
 */
package com.peltario.fuengirola.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetAllTopics;

public class MiTarjetaActivity extends BaseActivity{

    /**
     * The buttons are bound in onCreate, which always runs before onResume, so onResume can rely
     * on btnMisCompras and btnMisRecargas being set.
     */
    private Button btnMisDatos;
    private Button btnMisCompras;
    private Button btnMisRecargas;
    private Button btnAccesos;
    private Button btnMisPuntos;
    private Button btnFavoritos;
    private Button btnMisBonos;
    private Button btnMisCursos;
    private Button btnTarjeta;
    private Button btnMisPerfiles;
    private Button btnMisIncidencias;
    private Button btnMisCitas;
    private Button btnPrivacidad;
    private Button btnOpciones;
    private Button btnCerrarSesion;
    private Button btnMisMetodosPago;
    private Button btnVerificacionFacial;

    private Pie mPie;
    private Toolbar toolbar;
    private Button btnMisReservas;

    @Override
    protected void onResume() {

        super.onResume();

        // Repeats the payment check from onCreate each time the screen returns to the foreground,
        // so a change to respuestaGetMobileConfig made while another screen was open is shown
        // here. When the config is null, the two buttons keep their previous visibility.
        if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig != null){
            if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getPagoPermitido()){
                btnMisCompras.setVisibility(View.VISIBLE);
                btnMisRecargas.setVisibility(View.VISIBLE);
            }else{
                btnMisCompras.setVisibility(View.GONE);
                btnMisRecargas.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Replaces the default transition into this screen with the fade animations.
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);

        setContentView(R.layout.activity_mi_tarjeta);

        mPie = Pie.getPie(this);

        toolbar = Toolbar.getToolbar(this, getString(R.string.mi_tarjeta));

        btnMisDatos = (Button) findViewById(R.id.btn_mis_datos);
        btnMisCompras = (Button) findViewById(R.id.btn_mis_compras);
        btnMisRecargas = (Button) findViewById(R.id.btn_mis_recargas);
        btnAccesos = (Button) findViewById(R.id.btn_accesos);
        btnMisPuntos = (Button) findViewById(R.id.btn_mis_puntos);
        btnFavoritos = (Button) findViewById(R.id.btn_favoritos);
        btnMisBonos = (Button) findViewById(R.id.btn_mis_bonos);
        btnMisCursos = (Button) findViewById(R.id.btn_mis_cursos);
        btnTarjeta = (Button) findViewById(R.id.btn_tarjeta_virtual);
        btnOpciones = (Button) findViewById(R.id.btn_opciones);
        btnPrivacidad = (Button) findViewById(R.id.btn_privacidad);
        btnCerrarSesion = (Button) findViewById(R.id.btn_cerrar_sesion);
        btnMisCitas = (Button) findViewById(R.id.btn_mis_citas);
        btnMisIncidencias = (Button) findViewById(R.id.btn_mis_incidencias);
        btnMisPerfiles = (Button) findViewById(R.id.btn_mis_perfiles);
        btnMisMetodosPago = (Button) findViewById(R.id.btn_mis_metodos_pago);
        btnVerificacionFacial = (Button) findViewById(R.id.btn_verificacion_facial);
        btnMisReservas = (Button) findViewById(R.id.btn_mis_reservas);

        // Six buttons start hidden. Compras and recargas can be shown again just below, but
        // accesos, puntos, verificación facial and métodos de pago are never made visible again in
        // this class, even though their listeners are still attached.
        btnMisCompras.setVisibility( View.GONE );
        btnMisRecargas.setVisibility( View.GONE );
        btnAccesos.setVisibility( View.GONE );
        btnMisPuntos.setVisibility( View.GONE );
        btnVerificacionFacial.setVisibility( View.GONE );
        btnMisMetodosPago.setVisibility( View.GONE );

        // With a null config, compras and recargas stay hidden from the step above. The else
        // branch only matters when the config is present and payment is off.
        if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig != null){
            if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getPagoPermitido()){
                btnMisCompras.setVisibility(View.VISIBLE);
                btnMisRecargas.setVisibility(View.VISIBLE);
            }else{
                btnMisCompras.setVisibility(View.GONE);
                btnMisRecargas.setVisibility(View.GONE);
            }
        }

        btnMisReservas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiTarjetaActivity.this, MisReservasActivity.class);
                startActivity(intent);
            }
        });
        btnMisPerfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiTarjetaActivity.this, MisPerfilesActivity.class);
                startActivity(intent);
            }
        });
        btnMisIncidencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiTarjetaActivity.this, MisIncidenciasActivity.class);
                startActivity(intent);
            }
        });
        btnMisCitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiTarjetaActivity.this, MisCitasActivity.class);
                startActivity(intent);
            }
        });
        btnPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs respuestaGetMobileConfig to be loaded to supply the privacy URL; like
                // the visibility checks, nothing happens while it is null.
                if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig == null){
                    return;
                }
                // Opens the privacy URL from the config with ACTION_VIEW, so whichever installed
                // app handles that URI shows it, while this activity stays underneath.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getUrlPrivacidad()));
                startActivity(webIntent);
            }
        });
        btnOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users registered with facial recognition must authenticate first
                if (SplashActivity.ciudadano.getRegistradoFacephi()){
                    Intent intent = new Intent(MiTarjetaActivity.this, AutenticacionFacephiActivity.class);
                    // Instead of opening OpcionesActivity directly, this passes the target's class
                    // name to AutenticacionFacephiActivity as the "activity" extra.
                    intent.putExtra("activity", "OpcionesActivity");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(MiTarjetaActivity.this, OpcionesActivity.class);
                    startActivity(intent);
                }
                // Unlike the other buttons, this one closes the current screen in both branches,
                // so going back from the options screen does not return here.
                finish();
            }
        });
        btnFavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MiTarjetaActivity.this, FavoritosActivity.class);
                startActivity(intent);
            }
        });
        btnMisDatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same gate as the options button, but this screen stays open underneath.
                if (SplashActivity.ciudadano.getRegistradoFacephi()){
                    Intent intent = new Intent(MiTarjetaActivity.this, AutenticacionFacephiActivity.class);
                    intent.putExtra("activity", "DatosPersonalesActivity");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(MiTarjetaActivity.this, DatosPersonalesActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnMisCompras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Purchases, top-ups and accesses can only be opened while comprobarEstado() is
                // true; otherwise only the "card not activated" toast is shown.
                if (!comprobarEstado()){
                    Toast.makeText(MiTarjetaActivity.this, getResources().getString(R.string.tarjeta_no_activada), Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(MiTarjetaActivity.this, MisComprasActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnMisRecargas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!comprobarEstado()){
                    Toast.makeText(MiTarjetaActivity.this, getResources().getString(R.string.tarjeta_no_activada), Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(MiTarjetaActivity.this, MisRecargasActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnAccesos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!comprobarEstado()){
                    Toast.makeText(MiTarjetaActivity.this, getResources().getString(R.string.tarjeta_no_activada), Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(MiTarjetaActivity.this, AccesosActivity.class);
                    startActivity(intent);
                }

            }
        });
        btnMisPuntos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a dialog from Funciones rather than opening another screen.
                Funciones.mostrarDialogProximamente(MiTarjetaActivity.this);
            }
        });
        btnMisBonos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MiTarjetaActivity.this, MisBonosActivity.class);
                startActivity(intent);

            }
        });
        btnMisCursos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MiTarjetaActivity.this, MisCursosActivity.class);
                startActivity(intent);
            }
        });
        btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters. desuscribirTopics only starts a thread and returns at once.
                // limpiaDatos then clears the session, and this activity finishes before
                // MainActivity starts with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities
                // above an existing MainActivity from the back stack.
                desuscribirTopics();
                limpiaDatos();
                finish();
                Intent intent = new Intent(MiTarjetaActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The virtual card screen needs a linked card, so a null card id shows a toast
                // instead.
                if (SplashActivity.ciudadano.getIdTarjeta() != null){
                    Intent intent = new Intent(MiTarjetaActivity.this, TarjetaVirtualActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(MiTarjetaActivity.this, R.string.ninguna_tarjeta_vinculada, Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnMisMetodosPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SplashActivity.ciudadano.getRegistradoFacephi()){
                    Intent intent = new Intent(MiTarjetaActivity.this, AutenticacionFacephiActivity.class);
                    intent.putExtra("activity", "MisFormasPagoActivity");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(MiTarjetaActivity.this, MisFormasPagoActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnVerificacionFacial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users already registered (getRegistradoFacephi() true) go to
                // FacephiCompletadoActivity, and all others go to FacephiActivity.
                if (SplashActivity.ciudadano.getRegistradoFacephi()){
                    Intent intent = new Intent(MiTarjetaActivity.this, FacephiCompletadoActivity.class);
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(MiTarjetaActivity.this, FacephiActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs the topics request on a new thread because Android does not allow network calls on the
     * main thread. Topics are unsubscribed only when the response error code equals "0". Nothing
     * is reported back to the UI, and the caller does not wait for the thread.
     */
    private void desuscribirTopics(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaGetAllTopics respuestaTopics = WSRest.getTopics();
                if (respuestaTopics.respuesta.error.equals("0")){
                    Funciones.desuscribirTopicsCiudadano(respuestaTopics.topics);
                }
            }
        });
        t.start();
    }


    /**
     * Compares the card state with an exact, case-sensitive equals, so any other value, including
     * "activa" in lower case, returns false.
     */
    private Boolean comprobarEstado(){
        if (SplashActivity.tarjeta.getEstado().equals("ACTIVA")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Asks for confirmation before logging out. Cancel only dismisses the dialog. Confirm blanks
     * the stored user and password, removes "idCiudadano" from the preferences, opens
     * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Unlike limpiaDatos, it
     * leaves ciudadano, tarjeta and the token in place.
     */
    private void salirApp(){

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.salir));
        alertDialog.setMessage(getString(R.string.seguro_cerrar_sesion));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                VariablesGlobales.DatosGenerales.setPASS_APP("");
                VariablesGlobales.DatosGenerales.setUSER_APP("");
                SharedPreferences.Editor editor = LoginActivity.sharedPreferences.edit();
                editor.remove("idCiudadano");
                editor.commit();
                Intent intent = new Intent(MiTarjetaActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.show();

    }

    /**
     * Clears the session held in static fields so other screens see the user as logged out; for
     * example, MisBonosActivity finishes at once when ciudadano or tarjeta is null.
     */
    private void limpiaDatos(){
        SplashActivity.ciudadano = null;
        SplashActivity.tarjeta = null;
        VariablesGlobales.DatosGenerales.setToken("");
        // Reopens the preferences from the preferences file before editing, so the removal below
        // works even if LoginActivity.sharedPreferences was never assigned in this process.
        LoginActivity.sharedPreferences = getSharedPreferences(getString(R.string.preferences_file),
                Context.MODE_PRIVATE);
        VariablesGlobales.DatosGenerales.setPASS_APP("");
        VariablesGlobales.DatosGenerales.setUSER_APP("");
        SharedPreferences.Editor editor = LoginActivity.sharedPreferences.edit();
        editor.remove("idCiudadano");
        // commit() writes the change synchronously before the caller finishes the activity,
        // whereas apply() would write it in the background.
        editor.commit();
    }
}
