/*
 * Shows the details of one bono passed in through the launching Intent, then lists its recorded
 * uses fetched from the web service. onCreate reads the extras, fills the header views and hides
 * any date line that arrives empty, then calls cargaUsosBonos. That method queries WSRest on a
 * worker thread and applies the result on the UI thread. The uses counter starts at 0 and is
 * replaced by the list size only when the call succeeds with a non-empty list. A null response, an
 * error or an empty list all end with the empty text and a count of 0.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.UsosBonoAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoUsosBonoApi;

public class BonoDetalleActivity extends BaseActivity {


    private Toolbar toolbar;
    /**
     * Written by the worker thread in cargaUsosBonos and read afterwards on the UI thread inside
     * the runOnUiThread callback.
     */
    private RespuestaListadoUsosBonoApi respuestaUsosBonoListado;

    private String titulo = "";
    private  TextView txtVacio;
    private String nombre = "";
    private String fechaInicio = "";
    private String fechaFin = "";
    private int usos = 0;
    private String idAsignacion = "";

    private ProgressBar cargando;

    private Pie mPie;

    private TextView txtNombre;
    private TextView txtFechaInicio;
    private TextView txtFechaFin;
    private TextView txtUsos;
    private RecyclerView recyclerUsos;

    private UsosBonoAdapter adapter;
    /**
     * Attached to the RecyclerView only when a non-empty list arrives, at the same time as the
     * adapter.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bono_detalle);

        mPie = Pie.getPie(this);

        // Any of these string extras may be absent and come back null, and usos falls back to 0
        // when missing; the counter shown on screen is filled from the fetched list, not from
        // usos.
        this.titulo = getIntent().getStringExtra("titulo");
        this.nombre = getIntent().getStringExtra("nombre");
        this.fechaInicio = getIntent().getStringExtra("fechaInicio");
        this.fechaFin = getIntent().getStringExtra("fechaFin");
        this.usos = getIntent().getIntExtra("usos", 0);
        this.idAsignacion = getIntent().getStringExtra("idAsignacion");

         toolbar = Toolbar.getToolbar(this, titulo);
         txtVacio =findViewById(R.id.txt_vacio);
        cargando = findViewById(R.id.pb_cargando);

        txtNombre = findViewById(R.id.txt_nombre);
        txtFechaInicio = findViewById(R.id.txt_fecha_inicio);
        txtFechaFin = findViewById(R.id.txt_fecha_fin);
        txtUsos = findViewById(R.id.txt_usos);

        recyclerUsos = findViewById(R.id.recycler_usos);

        // Both date lines start hidden and become visible below only when their value is
        // non-empty, so a bono without an end date shows no bare label.
        txtFechaFin.setVisibility(View.GONE);
        txtFechaInicio.setVisibility(View.GONE);

        cargando.setVisibility(View.GONE);

        txtNombre.setText(nombre);
        if(!Funciones.stringNullOrEmpty(fechaInicio)){
            // The label resource is concatenated directly with the date, with no separator added
            // here.
            txtFechaInicio.setText(getString(R.string.fecha_de_inicio)+fechaInicio);
            txtFechaInicio.setVisibility(View.VISIBLE);
        }
        if(!Funciones.stringNullOrEmpty(fechaFin)){
            txtFechaFin.setText(getString(R.string.fecha_de_validez)+fechaFin);
            txtFechaFin.setVisibility(View.VISIBLE);
        }
        // Placeholder count while the request is running.
        txtUsos.setText(getString(R.string.numero_de_usos)+" 0");

        cargaUsosBonos();
    }

    private void cargaUsosBonos(){

        // The spinner is turned on and the empty text off before the request, so an earlier empty
        // state is not left on screen while loading.
        cargando.setVisibility(View.VISIBLE);
        txtVacio.setVisibility(View.GONE);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a blocking network call, hence the worker thread. It dereferences the
                // static SplashActivity.ciudadano for the card id, so that object has to be
                // populated before this screen opens.
                respuestaUsosBonoListado = WSRest.getUsosBonoApi(BonoDetalleActivity.this, SplashActivity.ciudadano.getIdTarjeta(), idAsignacion);

                // Views may only be touched on the main thread, so the outcome is applied through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(respuestaUsosBonoListado != null){
                            if(respuestaUsosBonoListado.error == null){
                                // This branch reads usosBono.size() whenever error is null, so a
                                // successful response is expected to carry a list.
                                if(respuestaUsosBonoListado.usosBono.size() != 0){
                                    cargando.setVisibility(View.GONE);

                                    adapter = new UsosBonoAdapter(BonoDetalleActivity.this, respuestaUsosBonoListado.usosBono);
                                    recyclerUsos.setAdapter(adapter);
                                    recyclerUsos.setLayoutManager(layout);


                                    // The count is the number of returned entries; for example, 3
                                    // uses show the numero_de_usos label followed by " 3".
                                    txtUsos.setText(getString(R.string.numero_de_usos)+" "+respuestaUsosBonoListado.usosBono.size());
                                }else{
                                    // The empty-list case, the error case below and the
                                    // null-response case at the end all produce the same empty
                                    // state with a count of 0.
                                    cargando.setVisibility(View.GONE);
                                    txtVacio.setVisibility(View.VISIBLE);

                                    txtUsos.setText(getString(R.string.numero_de_usos)+" 0");
                                }
                            }else{
                                cargando.setVisibility(View.GONE);
                                txtVacio.setVisibility(View.VISIBLE);

                                txtUsos.setText(getString(R.string.numero_de_usos)+" 0");
                            }
                        }else{
                            cargando.setVisibility(View.GONE);
                            txtVacio.setVisibility(View.VISIBLE);

                            txtUsos.setText(getString(R.string.numero_de_usos)+" 0");
                        }
                    }
                });
            }
        });
        thread.start();

    }
}
