/*
 * Shows the signed-in citizen's booking operations in a list, with a button that opens the online
 * booking page in WebViewActivity. onCreate wires the views and sets the button's state from the
 * main-buttons config. It starts loading only when SplashActivity holds a citizen and a card and a
 * citizen token exists; otherwise the screen closes at once. cargaMisCursos fetches the list on a
 * worker thread through WSRest and hands the result to the UI thread, which shows the list, the
 * empty message, the server's message or a generic error. The booking button builds its query
 * string from the citizen's fields plus a hash.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.OperacionesEcommerceAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoOperacionesEcommerce;

public class MisReservasActivity extends AppCompatActivity {

    private Pie mPie;
    private Toolbar toolbar;
    private RecyclerView recyclerReservas;
    private ProgressBar cargando;
    private TextView txtVacio;
    private Button  btnAdd;
    /**
     * A single vertical LinearLayoutManager, attached to the RecyclerView only when a non-empty
     * list arrives.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    private OperacionesEcommerceAdapter adapter;
    /**
     * Cached web service response; once set, later calls to cargaMisCursos reuse it instead of
     * calling WSRest again.
     */
    private RespuestaListadoOperacionesEcommerce respuestaListadoOperacionesEcommerce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_reservas);

        // Obtenemos la toolbar
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, "Mis Reservas");

        recyclerReservas =  findViewById(R.id.recycler_reservas);
        cargando =  findViewById(R.id.pb_cargando);
        txtVacio =  findViewById(R.id.txt_vacio);
        btnAdd =  findViewById(R.id.btn_add);

        // Both start hidden; cargaMisCursos shows the spinner, and its result decides whether the
        // empty text appears.
        cargando.setVisibility(View.GONE);
        txtVacio.setVisibility(View.GONE);

        // When bookings are switched off, the button stays visible but is dimmed to 40% opacity
        // and ignores taps.
        if(VariablesGlobales.DatosGenerales.botonesMain.getReservasActivado()) {
            btnAdd.setAlpha(1f);
            btnAdd.setEnabled(true);
        }
        else {
            btnAdd.setAlpha(0.4f);
            btnAdd.setEnabled(false);
        }

        // All three values must be present; if any of them is null, the activity finishes without
        // loading or showing the list.
        if(SplashActivity.ciudadano != null && SplashActivity.tarjeta != null && VariablesGlobales.DatosGenerales.getTokenCiudadano() != null)
            cargaMisCursos();
        else
            finish();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idCiudadano, documento, nombre, apellidos, email, h;

                idCiudadano = SplashActivity.ciudadano.getIdCiudadano();
                documento = SplashActivity.ciudadano.getDocumento();
                nombre = SplashActivity.ciudadano.getNombre();
                apellidos = SplashActivity.ciudadano.getApellidos();
                email = SplashActivity.ciudadano.getEmail();

                // The hash is computed from the same five raw values that go into the query
                // string, and it travels with them as the h parameter.
                h = Funciones.getHashUrlReservas(idCiudadano, documento, nombre, apellidos, email);

                // Values are URL-encoded and appended to the booking URL. For
                // example, base?c=ID&d=DOC&n=NAME&a=SURNAMES&e=MAIL&h=HASH.
                String urlFinal = VariablesGlobales.DatosGenerales.botonesMain.getUrlReservas().concat("?c=").concat(Uri.encode(idCiudadano)).concat("&d=").concat(Uri.encode(documento)).concat("&n=").concat(Uri.encode(nombre)).concat("&a=").concat(Uri.encode(apellidos)).concat("&e=").concat(Uri.encode(email)).concat("&h=").concat(Uri.encode(h));

                // WebViewActivity receives the final URL under "url" and the fixed page title
                // under "titulo".
                Intent InicioReservas = new Intent(MisReservasActivity.this, WebViewActivity.class);
                InicioReservas.putExtra("url",urlFinal);
                InicioReservas.putExtra("titulo","Reserva de pistas");
                startActivity(InicioReservas);
            }
        });
    }

    public void cargaMisCursos() {
        // The spinner stays visible until the UI-thread callback reaches one of its branches, each
        // of which hides it.
        cargando.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first call reaches the network; a second call reuses the stored object,
                // even if that response was an error.
                if(respuestaListadoOperacionesEcommerce == null)
                    respuestaListadoOperacionesEcommerce = WSRest.listadoOperacionesEcommerce(SplashActivity.ciudadano.getIdCiudadano());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Outcomes are checked in order. A missing response or a missing respuesta
                        // block shows the generic error string. An error code other than "0" shows
                        // the server's error_mensaje. Code "0" with zero operations shows the
                        // empty text. Otherwise the operations go to the adapter.
                        if(respuestaListadoOperacionesEcommerce != null) {
                            if(respuestaListadoOperacionesEcommerce.respuesta != null) {
                                if(respuestaListadoOperacionesEcommerce.respuesta.error.equals("0")) {
                                    if(respuestaListadoOperacionesEcommerce.operaciones.size() != 0) {
                                        cargando.setVisibility(View.GONE);

                                        adapter = new OperacionesEcommerceAdapter(MisReservasActivity.this, respuestaListadoOperacionesEcommerce.operaciones);
                                        recyclerReservas.setAdapter(adapter);
                                        recyclerReservas.setLayoutManager(layout);
                                    }
                                    else {
                                        cargando.setVisibility(View.GONE);
                                        txtVacio.setVisibility(View.VISIBLE);
                                    }
                                }
                                else {
                                    cargando.setVisibility(View.GONE);
                                    txtVacio.setVisibility(View.VISIBLE);
                                    Toast.makeText(MisReservasActivity.this, respuestaListadoOperacionesEcommerce.respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                cargando.setVisibility(View.GONE);
                                txtVacio.setVisibility(View.VISIBLE);
                                Toast.makeText(MisReservasActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            cargando.setVisibility(View.GONE);
                            txtVacio.setVisibility(View.VISIBLE);
                            Toast.makeText(MisReservasActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
