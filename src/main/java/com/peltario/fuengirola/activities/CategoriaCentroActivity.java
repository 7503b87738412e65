/*
 * Lists the municipal centres of one category, whose display name and ambit id arrive as Intent
 * extras. onCreate sets up the views and calls centrosFiltrados, which fetches the centres on a
 * worker thread. Back on the UI thread it stores either the returned array or null in centros and
 * calls cargaLayout. cargaLayout hides the spinner and either binds a CategoriaCentrosAdapter or
 * shows the empty text.
 */
package com.peltario.fuengirola.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.CategoriaCentrosAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.CentroMunicipal;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectCentrosMunicipalesApi;

import java.util.ArrayList;

public class CategoriaCentroActivity extends BaseActivity {

    private String categoria = "";
    private String idAmbito = "";

    private Toolbar toolbar;

    /**
     * Set to null when the request fails, and to a possibly empty list when it succeeds;
     * cargaLayout shows the empty text in both the null and the empty case.
     */
    private ArrayList<CentroMunicipal> centros;

    private RecyclerView recyclerView;
    private CategoriaCentrosAdapter adapter;
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private ProgressBar cargando;
    private Pie mPie;
    private TextView txtVacio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the fade animations to the transition into this screen.
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_categoria_centro);

        categoria = getIntent().getStringExtra("categoria");
        idAmbito = getIntent().getStringExtra("idAmbito");

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, categoria);

        recyclerView = findViewById(R.id.recycler_centros);
        recyclerView.setLayoutManager(layout);
        cargando = findViewById(R.id.cargando);
        txtVacio = findViewById(R.id.txt_vacio);

        // The request starts before the spinner tint and the hiding of txtVacio. Both still happen
        // before any result is applied, because the result is posted to the UI thread, which is
        // still inside onCreate.
        centrosFiltrados();

        // MULTIPLY tints the indeterminate drawable with colorPrimary.
        cargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        txtVacio.setVisibility(View.GONE);

    }

    public void centrosFiltrados(){
        cargando.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only idAmbito is sent to the service; categoria is used for the title and passed
                // on to the adapter.
                final RespuestaSelectCentrosMunicipalesApi respuestaCentros = WSRest.selectCentrosMunicipalesApi(idAmbito);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is built only when there is no error and the array is present.
                        // Otherwise the spinner is hidden and the empty text is shown.
                        if(respuestaCentros != null && respuestaCentros.error == null && respuestaCentros.array != null){
                            centros = respuestaCentros.array;
                            cargaLayout();
                        }else{
                            centros = null;
                            cargaLayout();
                        }
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Always hides the spinner first, so it never stays visible after a response, whatever the
     * outcome.
     */
    public void cargaLayout(){
        cargando.setVisibility(View.GONE);
        if(centros != null){
            if(centros.size() != 0){
                adapter = new CategoriaCentrosAdapter(this, centros, categoria);
                recyclerView.setAdapter(adapter);
            }else{
                txtVacio.setVisibility(View.VISIBLE);
            }
        }else{
            txtVacio.setVisibility(View.VISIBLE);
        }
    }
}
