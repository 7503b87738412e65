/*
 * Lists the vouchers of the logged-in citizen's card in two tabs, active and consumed. The tab
 * listener sets seleccionable and calls cargaBonos. cargaBonos fetches the vouchers on a worker
 * thread and keeps a successful response in respuestaConsultaBonos for later tab switches. It
 * then, on the UI thread, filters that response with filtraSeleccionables and either fills the
 * RecyclerView or shows the empty text. The screen closes at once if the session data it needs is
 * missing.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.BonosAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Bono;
import com.peltario.fuengirola.webservices.respuestas.RespuestaConsultaBonosApi;

import java.util.ArrayList;
import java.util.List;

public class MisBonosActivity extends BaseActivity {

    private ProgressBar cargando;
    private RecyclerView recyclerBonos;
    private BonosAdapter adapter;
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    /**
     * Holds the cached web service response, which the worker thread writes and the UI thread
     * reads. It is null until the first request returns.
     */
    private RespuestaConsultaBonosApi respuestaConsultaBonos;
    private TextView txtVacio;
    private TabLayout tabBonos;

    private Pie mPie;
    private Toolbar toolbar;

    /**
     * True for the "Activos" tab and false for "Consumidos"; the UI-thread part of cargaBonos
     * reads it when it rebuilds the list.
     */
    private boolean seleccionable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mis_bonos);

        mPie = Pie.getPie(this);

        toolbar = Toolbar.getToolbar(this, getString(R.string.mis_bonos));

        recyclerBonos = (RecyclerView) findViewById(R.id.recycler_bonos);
        cargando = (ProgressBar) findViewById(R.id.pb_cargando);
        txtVacio = (TextView) findViewById(R.id.txt_vacio);
        tabBonos = (TabLayout) findViewById(R.id.tab_bonos);

        tabBonos.addTab(tabBonos.newTab().setText("Activos"));
        tabBonos.addTab(tabBonos.newTab().setText("Consumidos"));
        tabBonos.setTabGravity(TabLayout.GRAVITY_FILL);

        // The listener is added only after this select(), so selecting the initial tab here does
        // not call cargaBonos; the first load happens below instead.
        tabBonos.getTabAt(tabBonos.getSelectedTabPosition()).select();

        tabBonos.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // First tab shows active vouchers, second tab the consumed ones
                if (tab.getPosition() == 0){
                    seleccionable = true;
                }else if (tab.getPosition() == 1){
                    seleccionable = false;
                }
                cargaBonos();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        cargando.setVisibility( View.GONE );
        txtVacio.setVisibility( View.GONE );

        // Without a citizen, a card or a citizen token there is nothing to query (for example
        // after limpiaDatos cleared them), so the screen closes without loading.
        if (SplashActivity.ciudadano == null || SplashActivity.tarjeta == null || VariablesGlobales.DatosGenerales.getTokenCiudadano() == null) {
            finish();
        } else {
            cargaBonos();
        }
    }

    public void cargaBonos(){
        cargando.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
             public void run() {
                 // A successful response is fetched once and reused when switching tabs
                 if (respuestaConsultaBonos == null || respuestaConsultaBonos.error != null){
                     respuestaConsultaBonos = WSRest.consultaBonosApi( MisBonosActivity.this, SplashActivity.ciudadano.getIdTarjeta() );
                 }

                 runOnUiThread(new Runnable() {
                     public void run() {
                         // A null response counts as a failed request and gets the generic error
                         // message; the next tab switch requests again.
                         if (respuestaConsultaBonos != null){
                             if (respuestaConsultaBonos.error == null){
                                 // Emptiness is checked on the bonos of the selected tab.
                                 List<Bono> seleccionables = filtraSeleccionables(seleccionable);
                                 if (seleccionables.size() != 0){
                                     cargando.setVisibility( View.GONE );
                                     txtVacio.setVisibility( View.GONE );
                                     adapter = new BonosAdapter(MisBonosActivity.this, seleccionables);
                                     recyclerBonos.setAdapter(adapter);
                                     recyclerBonos.setLayoutManager(layout);
                                 }else{
                                     cargando.setVisibility( View.GONE );
                                     // Setting an empty adapter replaces the previous tab's list,
                                     // so its vouchers do not stay visible under the empty
                                     // message.
                                     recyclerBonos.setAdapter(new BonosAdapter(MisBonosActivity.this, seleccionables));
                                     txtVacio.setVisibility( View.VISIBLE );
                                 }
                             }else{
                                 cargando.setVisibility( View.GONE );
                                 txtVacio.setVisibility( View.VISIBLE );
                                 // Shows the server's error_mensaje. Because error is non-null,
                                 // the next call to cargaBonos fetches again instead of reusing
                                 // this response.
                                 Toast.makeText(MisBonosActivity.this, respuestaConsultaBonos.error_mensaje, Toast.LENGTH_SHORT ).show();
                             }
                         }else{
                             cargando.setVisibility( View.GONE );
                             txtVacio.setVisibility( View.VISIBLE );
                             Toast.makeText(MisBonosActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT ).show();
                         }

                     }
                 });
             }
         }).start();


    }

    /**
     * Splits the cached vouchers by tab. With true it keeps those that are both seleccionable and
     * activo; with false it keeps every other voucher, so each voucher lands in exactly one tab.
     * For example, a voucher with seleccionable true and activo false goes to the consumed tab.
     * Server order is kept, and respuestaConsultaBonos and its consultaBonos list must be
     * non-null.
     */
    public List<Bono> filtraSeleccionables(boolean bool){

        List<Bono> listaOrdenada = new ArrayList<>();

        for (int i = 0; i < respuestaConsultaBonos.consultaBonos.size(); i++){

            if (bool){
                if (respuestaConsultaBonos.consultaBonos.get(i).seleccionable && respuestaConsultaBonos.consultaBonos.get(i).activo){
                    listaOrdenada.add(respuestaConsultaBonos.consultaBonos.get(i));
                }
            }

            if (!bool){
                if ( !respuestaConsultaBonos.consultaBonos.get(i).seleccionable || !respuestaConsultaBonos.consultaBonos.get(i).activo){
                    listaOrdenada.add(respuestaConsultaBonos.consultaBonos.get(i));
                }
            }
        }

        return listaOrdenada;
    }


    /**
     * Returns every cached voucher with the seleccionable ones first and the rest after, each
     * group in server order, ignoring activo. For example, A (not seleccionable), B
     * (seleccionable), C (not seleccionable) becomes B, A, C.
     */
    public List<Bono> ordenaBono(){

        List<Bono> listaFinal = new ArrayList<>();
        for (int i = 0; i < respuestaConsultaBonos.consultaBonos.size(); i++){

            if (respuestaConsultaBonos.consultaBonos.get(i).seleccionable){
                listaFinal.add(respuestaConsultaBonos.consultaBonos.get(i));
            }
        }

        for (int i = 0; i < respuestaConsultaBonos.consultaBonos.size(); i++){

            if (!respuestaConsultaBonos.consultaBonos.get(i).seleccionable){
                listaFinal.add(respuestaConsultaBonos.consultaBonos.get(i));
            }
        }

        return listaFinal;
    }


}
