/*
 * Shows the appointments (citas) that WSRest.getCitasCiudadano returns for
 * SplashActivity.ciudadano in a vertical list. onCreate shows the loading overlay and starts
 * cargaRecogidasEnseres. That method makes the request on a worker thread and handles the whole
 * response on the UI thread.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.CitasAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetCitasCiudadanoApi;

public class MisRecogidasDeEnseresActivity extends AppCompatActivity {

    //Toolbar y pie
    private Pie mPie;
    private Toolbar toolbar;

    private RecyclerView recyclerCitas;
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

    private ConstraintLayout cargando;
    private TextView txtVacio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_recogidas_de_enseres);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getResources().getString(R.string.mis_recogidas_enseres));

        recyclerCitas = (RecyclerView)findViewById(R.id.recycler_citas);
        cargando = (ConstraintLayout)findViewById(R.id.constraint_cargando);
        txtVacio = (TextView)findViewById(R.id.txt_vacio);

        // The overlay is shown before the load starts, and each branch of the result handling
        // hides it.
        cargando.setVisibility(View.VISIBLE);
        txtVacio.setVisibility(View.GONE);

        cargaRecogidasEnseres();
    }

    /**
     * The worker thread only performs the request, while all checks and view changes run inside
     * runOnUiThread.
     */
    public void cargaRecogidasEnseres(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RespuestaGetCitasCiudadanoApi respuestaGetCitasCiudadanoApi = WSRest.getCitasCiudadano(SplashActivity.ciudadano.getIdCiudadano());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null error means failure: its error_mensaje is shown as a toast
                        // along with the empty message. Without an error, a null or empty citas
                        // list also shows the empty message. Only a non-empty list gets an adapter
                        // and the layout manager.
                        if (respuestaGetCitasCiudadanoApi.error == null) {
                            if (respuestaGetCitasCiudadanoApi.citas != null) {
                                if (respuestaGetCitasCiudadanoApi.citas.size() != 0) {
                                    CitasAdapter adapter = new CitasAdapter(MisRecogidasDeEnseresActivity.this, respuestaGetCitasCiudadanoApi.citas);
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
                            Toast.makeText(MisRecogidasDeEnseresActivity.this, respuestaGetCitasCiudadanoApi.error_mensaje, Toast.LENGTH_SHORT).show();
                            cargando.setVisibility(View.GONE);
                            txtVacio.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        t.start();
    }
}
