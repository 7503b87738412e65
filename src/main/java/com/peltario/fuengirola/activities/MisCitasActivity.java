/*
 * Shows the signed-in citizen's appointments in a vertical list. onCreate builds the footer and
 * toolbar, shows the loading panel and calls cargaCitas. cargaCitas fetches the appointments on a
 * worker thread, then switches back to the UI thread to fill the list or show the empty message.
 * The citizen id comes from the static SplashActivity.ciudadano, which must already be set when
 * this screen opens.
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
import com.peltario.fuengirola.adapters.CitasAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Cita;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetCitasCiudadanoApi;

import java.util.ArrayList;

public class MisCitasActivity extends BaseActivity {

    // view pie general
    private Pie mPie;
    private Toolbar toolbar;
    private RecyclerView recyclerCitas;
    private ConstraintLayout cargando;
    private TextView txtVacio;
    /**
     * Created while the activity object is constructed, and reused whenever a list is shown.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this,RecyclerView.VERTICAL, false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mis_citas);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this,getResources().getString(R.string.mis_citas));
        recyclerCitas = findViewById(R.id.recycler_citas);
        cargando = findViewById(R.id.constraint_cargando);
        txtVacio = findViewById(R.id.txt_vacio);

        // The loading panel stays up and the empty text stays hidden until the fetch answers.
        cargando.setVisibility(View.VISIBLE);
        txtVacio.setVisibility(View.GONE);
        cargaCitas();
    }


    public void cargaCitas() {
        // The web-service call runs on a worker thread, and its result is handed to runOnUiThread
        // because views may only be touched from the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RespuestaGetCitasCiudadanoApi respuestaGetCitasCiudadanoApi = WSRest.getCitasCiudadano(SplashActivity.ciudadano.getIdCiudadano());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null error means success. A null citas list is treated the same as an
                        // empty one: the loader is hidden and txtVacio is shown.
                        if(respuestaGetCitasCiudadanoApi.error == null) {
                            if(respuestaGetCitasCiudadanoApi.citas != null) {
                                if (respuestaGetCitasCiudadanoApi.citas.size() != 0) {
                                    CitasAdapter adapter = new CitasAdapter(MisCitasActivity.this, filtraCitas(respuestaGetCitasCiudadanoApi.citas));
                                    recyclerCitas.setAdapter(adapter);
                                    recyclerCitas.setLayoutManager(layout);
                                    cargando.setVisibility(View.GONE);
                                } else {
                                    cargando.setVisibility(View.GONE);
                                    txtVacio.setVisibility(View.VISIBLE);
                                }
                            } else {
                                cargando.setVisibility(View.GONE);
                                txtVacio.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On error the server's message is toasted and the empty text is shown
                            // as well.
                            Toast.makeText(MisCitasActivity.this,respuestaGetCitasCiudadanoApi.error_mensaje, Toast.LENGTH_SHORT).show();
                            cargando.setVisibility(View.GONE);
                            txtVacio.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Returns the list it receives unchanged, so every appointment the server sends is shown.
     */
    public ArrayList<Cita> filtraCitas(ArrayList<Cita> filtrar) {
        return filtrar;
    }
}
