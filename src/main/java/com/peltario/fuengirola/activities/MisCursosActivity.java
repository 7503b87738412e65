/*
 * Shows the citizen's course bookings split into two tabs, active and completed. onCreate builds
 * the tabs and calls cargaMisCursos only when a citizen, a card and a citizen token are present;
 * otherwise the screen closes at once. Each load and each tab change fetches the bookings again on
 * a worker thread and stores the answer in respuestaMisReservas. Back on the UI thread,
 * filtraSeleccionables keeps the bookings whose caducada flag matches the selected tab.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.MisCursosAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Reserva;
import com.peltario.fuengirola.webservices.respuestas.RespuestaMisReservas;

import java.util.ArrayList;

public class MisCursosActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Pie mPie;
    private RecyclerView recyclerCursos;
    private ProgressBar cargando;
    private TextView txtVacio;
    private MisCursosAdapter adapter;
    private TabLayout tabCursos;
    /**
     * Reused across reloads and attached once a non-empty tab is shown.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this,RecyclerView.VERTICAL, false);
    /**
     * Written by the worker thread and read on the UI thread by the runnable it posts, including
     * through filtraSeleccionables.
     */
    private RespuestaMisReservas respuestaMisReservas;
    /**
     * Tab filter: false for position 0 (active) and true for position 1 (completed).
     */
    private boolean caducada = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mis_cursos);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.mis_cursos));
        recyclerCursos = findViewById(R.id.recycler_cursos);
        cargando = findViewById(R.id.pb_cargando);
        txtVacio = findViewById(R.id.txt_vacio);
        tabCursos = findViewById(R.id.tab_cursos);
        tabCursos.addTab(tabCursos.newTab().setText(getResources().getString(R.string.activos)));
        tabCursos.addTab(tabCursos.newTab().setText(getResources().getString(R.string.realizados)));
        tabCursos.setTabGravity(TabLayout.GRAVITY_FILL);
        // The first tab added is already selected, and the listener is registered only afterwards,
        // so this select starts no load. The explicit call further down does the first fetch.
        TabLayout.Tab tab = tabCursos.getTabAt(tabCursos.getSelectedTabPosition());
        tab.select();
        tabCursos.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0) {
                    caducada = false;
                } else if(tab.getPosition() == 1) {
                    caducada = true;
                }
                // Reloads from the server instead of filtering the last answer again.
                cargaMisCursos();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        cargando.setVisibility(View.GONE);
        txtVacio.setVisibility(View.GONE);

        // All three values must be set; without them the activity finishes before any request is
        // made.
        if(SplashActivity.ciudadano != null && SplashActivity.tarjeta != null && VariablesGlobales.DatosGenerales.getTokenCiudadano() != null) {
            cargaMisCursos();
        } else {
            finish();
        }
    }

    public void cargaMisCursos() {
        cargando.setVisibility(View.VISIBLE);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched again on every tab switch, so a booking cancelled meanwhile stays gone.
                respuestaMisReservas = WSRest.misReservas(SplashActivity.ciudadano.getIdCiudadano());

                MisCursosActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null answer gets the generic error toast, while a non-"0" error code
                        // gets the server's own message.
                        if (respuestaMisReservas != null) {
                            // An error code of "0" means success. The empty check uses only
                            // the bookings in the selected tab.
                            if(respuestaMisReservas.respuesta.error.equals("0")) {
                                ArrayList<Reserva> seleccionables = filtraSeleccionables(caducada);
                                if (seleccionables.size() != 0) {
                                    cargando.setVisibility(View.GONE);
                                    txtVacio.setVisibility(View.GONE);
                                    adapter = new MisCursosAdapter(MisCursosActivity.this, seleccionables);
                                    recyclerCursos.setAdapter(adapter);
                                    recyclerCursos.setLayoutManager(layout);
                                } else {
                                    cargando.setVisibility(View.GONE);
                                    // An empty adapter replaces the previous tab's rows, so they
                                    // do not remain under the empty message.
                                    recyclerCursos.setAdapter(new MisCursosAdapter(MisCursosActivity.this, seleccionables));
                                    txtVacio.setVisibility(View.VISIBLE);
                                }
                            } else {
                                cargando.setVisibility(View.GONE);
                                txtVacio.setVisibility(View.VISIBLE);
                                Toast.makeText(MisCursosActivity.this, respuestaMisReservas.respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            cargando.setVisibility(View.GONE);
                            txtVacio.setVisibility(View.VISIBLE);
                            Toast.makeText(MisCursosActivity.this,getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        t.start();

    }

    /**
     * Returns the bookings whose caducada flag equals the argument, in server order. Example:
     * flags [false, true, false] with caducada false give the first and third bookings. It needs
     * respuestaMisReservas and its reservas list to be non-null, so it is called only after a
     * successful fetch.
     */
    public ArrayList<Reserva> filtraSeleccionables(boolean caducada) {
        ArrayList<Reserva> seleccionables = new ArrayList<>();
        for (int i = 0; i < respuestaMisReservas.reservas.size(); i++) {
            if(respuestaMisReservas.reservas.get(i).caducada == caducada) {
                seleccionables.add(respuestaMisReservas.reservas.get(i));
            }
        }

        return seleccionables;
    }


}
