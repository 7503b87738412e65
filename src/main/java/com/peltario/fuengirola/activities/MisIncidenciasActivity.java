/*
 * Shows the citizen's incidents in a list. onCreate binds the views, shows the loading overlay and
 * calls cargaIncidencias. That method fetches on a worker thread using the citizen id held in
 * SplashActivity.ciudadano, then on the UI thread either fills the RecyclerView with an
 * IncidenciasAdapter or shows the empty text.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.IncidenciasAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoIncidenciasCiudadanoApi;

public class MisIncidenciasActivity extends BaseActivity {

    /**
     * Created once with the activity as context and attached when a non-empty list arrives.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private Pie mPie;
    private Toolbar toolbar;
    private ConstraintLayout cargando;
    private RecyclerView recyclerIncidencias;
    private TextView txtVacio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_incidencias);
        this.mPie = Pie.getPie(this);
        this.toolbar = Toolbar.getToolbar(this, "Mis Incidencias");
        this.recyclerIncidencias = (RecyclerView) findViewById(R.id.recycler_incidencias);
        this.cargando = findViewById(R.id.constraint_cargando);
        this.txtVacio = findViewById(R.id.txt_vacio);
        // The overlay is shown here rather than in cargaIncidencias, and each branch of the UI
        // callback hides it again.
        this.cargando.setVisibility(View.VISIBLE);
        this.txtVacio.setVisibility(View.GONE);
        cargaIncidencias();
    }

    /**
     * Does not show the overlay itself, so a second call would load without a visible loading
     * state.
     */
    public void cargaIncidencias() {
        new Thread(new Runnable() {
            public void run() {
                final RespuestaListadoIncidenciasCiudadanoApi respuestaListadoIncidenciasCiudadanoApi = WSRest.getListadoIncidencias(SplashActivity.ciudadano.getIdCiudadano());
                MisIncidenciasActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Here a null error field marks success, while the other screens compare
                        // the code with "0". A null list and an empty list both end in the empty
                        // text. A non-null error toasts the server message.
                        if (respuestaListadoIncidenciasCiudadanoApi.error == null) {
                            if (respuestaListadoIncidenciasCiudadanoApi.incidencias != null) {
                                if (respuestaListadoIncidenciasCiudadanoApi.incidencias.size() != 0) {
                                    IncidenciasAdapter incidenciasAdapter = new IncidenciasAdapter(MisIncidenciasActivity.this, respuestaListadoIncidenciasCiudadanoApi.incidencias);
                                    MisIncidenciasActivity.this.recyclerIncidencias.setAdapter(incidenciasAdapter);
                                    // The adapter is set before the layout manager. The list draws
                                    // once both are in place.
                                    MisIncidenciasActivity.this.recyclerIncidencias.setLayoutManager(MisIncidenciasActivity.this.layout);
                                    MisIncidenciasActivity.this.cargando.setVisibility(View.GONE);
                                } else {
                                    MisIncidenciasActivity.this.cargando.setVisibility(View.GONE);
                                    MisIncidenciasActivity.this.txtVacio.setVisibility(View.VISIBLE);
                                }
                            } else {
                                MisIncidenciasActivity.this.cargando.setVisibility(View.GONE);
                                MisIncidenciasActivity.this.txtVacio.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(MisIncidenciasActivity.this, respuestaListadoIncidenciasCiudadanoApi.error_mensaje, Toast.LENGTH_SHORT).show();
                            MisIncidenciasActivity.this.cargando.setVisibility(View.GONE);
                            MisIncidenciasActivity.this.txtVacio.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }
}
