/*
 * Shows the current citizen's access records as a vertical list, with a separator row before each
 * day. onCreate wires the views and a sort dialog, then calls cargaAccesos. On its first run,
 * cargaAccesos downloads the list on a background thread and caches it in accesos. It then hands
 * the UI thread an adapter fed by agruparFecha. The dialog's two buttons set ordenar, which
 * agruparFecha reads to keep the received order or reverse it, and later loads reuse the cached
 * list instead of calling the service again.
 */
package com.peltario.fuengirola.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.AccesosAdapter;
import com.peltario.fuengirola.adapters.BonosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Acceso;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoAccesosApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccesosActivity extends BaseActivity {

    private Toolbar toolbar;
    private Pie mPie;

    private RecyclerView recyclerAccesos;
    private TextView txtVacio;
    private TextView txtOrdenar;
    private ProgressBar cargando;

    private List<Acceso> accesos;
    private AccesosAdapter adapter;
    private BonosAdapter adapter2;

    /**
     * Read once when the activity object is built; mes, dia and anio below take their values from
     * it right away and are the date the picker in obtenerFecha opens on, so they stay fixed for
     * the life of the activity.
     */
    public final Calendar c = Calendar.getInstance();
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);

    /**
     * Attached to the recycler only when the list is non-empty; the empty-list branches leave
     * whatever layout manager the view already has.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    /**
     * Separator and padding digit that obtenerFecha uses to build dd/MM/yyyy text.
     */
    private final static String BARRA = "/";
    private final static String CERO = "0";

    /**
     * Sort mode read by agruparFecha: 0 keeps the order the service returned and 1 reverses it;
     * any other value makes agruparFecha return an empty list.
     */
    private int ordenar = 0;



    private Date inicio;
    private Date fin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*efecto de transicion*/
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);

        setContentView(R.layout.activity_accesos);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getResources().getString(R.string.accesos));


        recyclerAccesos = findViewById(R.id.recycler_accesos);

        cargando = findViewById(R.id.pb_cargando);
        txtVacio = findViewById(R.id.txt_vacio);
        txtOrdenar = findViewById(R.id.txt_ordenar);
        txtVacio.setVisibility(View.GONE);


        txtOrdenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is non-cancelable, so it closes only through one of its two buttons,
                // and each sets the sort mode and reloads before dismissing.
                final AlertDialog alertOrdenar = new AlertDialog.Builder(AccesosActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.alert_orden, null);
                alertOrdenar.setView(dialogView);

                Button btnInicio = dialogView.findViewById(R.id.btn_inicio);
                Button btnFinal = dialogView.findViewById(R.id.btn_final);

                alertOrdenar.setCancelable(false);

                btnFinal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reverse order. Once the list has loaded, cargaAccesos regroups the
                        // cached list, so switching order makes no new request.
                        ordenar = 1;
                        cargaAccesos();
                        alertOrdenar.dismiss();
                    }
                });

                btnInicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordenar = 0;
                        cargaAccesos();
                        alertOrdenar.dismiss();
                    }
                });

                alertOrdenar.show();

            }
        });

        cargaAccesos();
    }

    /**
     * Renders the access list. On a call with accesos still null, it queries the service on a
     * worker thread and posts every view change back with runOnUiThread. Once the list is cached,
     * it is regrouped directly on the calling thread, which for the shown callers is the UI
     * thread.
     */
    public void cargaAccesos() {
        txtVacio.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);

        if (accesos == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network call, hence the worker thread; the citizen id is read from
                    // SplashActivity's static ciudadano field.
                    final RespuestaListadoAccesosApi resp = WSRest.getAccesosApi(SplashActivity.ciudadano.getIdCiudadano());
                    if (resp != null) {
                        if (resp.accesos != null) {
                            // Assigned from the worker thread and becomes the cache later calls
                            // use; a null response or null list leaves accesos null, so the next
                            // call asks the service again.
                            accesos = resp.accesos;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cargando.setVisibility(View.GONE);

                                    // An empty list still gets a new, empty adapter, which
                                    // replaces rows from any earlier binding, and the empty-state
                                    // text is shown.
                                    if (accesos.size() == 0) {
                                        txtVacio.setVisibility(View.VISIBLE);
                                        adapter = new AccesosAdapter(AccesosActivity.this, agruparFecha(accesos));
                                        recyclerAccesos.setAdapter(adapter);
                                    } else {
                                        adapter = new AccesosAdapter(AccesosActivity.this, agruparFecha(accesos));
                                        recyclerAccesos.setLayoutManager(layout);
                                        recyclerAccesos.setAdapter(adapter);
                                    }

                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cargando.setVisibility(View.GONE);
                                    txtVacio.setVisibility(View.VISIBLE);
                                    // No adapter is built here; the recycler gets whichever
                                    // adapter is current, which is null if no list has loaded yet.
                                    recyclerAccesos.setAdapter(adapter);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargando.setVisibility(View.GONE);
                                txtVacio.setVisibility(View.VISIBLE);
                                recyclerAccesos.setAdapter(adapter);
                            }
                        });

                    }

                }
            }).start();
        } else {
            cargando.setVisibility(View.GONE);

            if (accesos.size() == 0) {
                txtVacio.setVisibility(View.VISIBLE);
                adapter = new AccesosAdapter(AccesosActivity.this, agruparFecha(accesos));
                recyclerAccesos.setAdapter(adapter);
            } else {
                adapter = new AccesosAdapter(AccesosActivity.this, agruparFecha(accesos));
                recyclerAccesos.setLayoutManager(layout);
                recyclerAccesos.setAdapter(adapter);
            }
        }
    }

    /**
     * Opens a date picker on the date held in the fields above. On selection, it writes the picked
     * date into btnFecha as dd/MM/yyyy, reloads the list and reveals btnBorrarFecha.
     */
    private void obtenerFecha(final Button btnFecha, final Button btnBorrarFecha) {
        DatePickerDialog recogerFecha = new DatePickerDialog(AccesosActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so month index 2 becomes 3; with day 5 the
                // text reads 05/03/ followed by the year.
                final int mesActual = month + 1;
                //Formateo el día obtenido: antepone el 0 si son menores de 10
                String diaFormateado = (dayOfMonth < 10) ? CERO + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                String mesFormateado = (mesActual < 10) ? CERO + String.valueOf(mesActual) : String.valueOf(mesActual);
                //Muestro la fecha con el formato deseado

                btnFecha.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);

                cargaAccesos();

                btnBorrarFecha.setVisibility(View.VISIBLE);

            }
        }, anio, mes, dia);
        //Muestro el widget
        recogerFecha.show();

    }

    /**
     * Keeps accesses whose parsed fecha lies strictly between inicio and fin, after moving fin to
     * 23:59:59 on its own day so the last day counts. The caller's fin object is changed in place.
     * Both bounds are exclusive, so an access exactly at inicio is dropped, and so is one exactly
     * at fin.
     */
    private List<Acceso> filtroFecha(List<Acceso> accesos, Date inicio, Date fin) {
        fin.setHours(23);
        fin.setMinutes(59);
        fin.setSeconds(59);

        List<Acceso> filtro = new ArrayList<Acceso>();
        for (int i = 0; i < accesos.size(); i++) {
            if (Funciones.WSStringToDate(accesos.get(i).fecha).getTime() > inicio.getTime() && Funciones.WSStringToDate(accesos.get(i).fecha).getTime() < fin.getTime()) {
                filtro.add(accesos.get(i));
            }
        }


        return filtro;

    }

    /**
     * Builds the list the adapter shows: the accesses in the chosen order, with a separator Acceso
     * (separadorFecha true, fecha set to the day) before the first item and before each item whose
     * day differs from the previous one. The day key is the text before the first space of the
     * date re-formatted by Funciones. Example: days A, A, B with order 0 give [sep A, a1, a2, sep
     * B, b1], and with order 1 they give [sep B, b1, sep A, a2, a1].
     */
    private List<Acceso> agruparFecha(List<Acceso> accesos) {
        List<Acceso> agrupado = new ArrayList<Acceso>();
        try {
            if (accesos.size() != 0){
                if (ordenar == 1) {
                    List<Acceso> orden = new ArrayList<Acceso>();
                    // Reversed copy; the input list itself is left in its order.
                    for (int i = accesos.size() - 1; i >= 0; i--) {
                        orden.add(accesos.get(i));
                    }

                    String date = Funciones.dateToWSString(Funciones.WSStringToDate(orden.get(0).fecha)).split(" ")[0];

                    Acceso separadorFecha = new Acceso();
                    separadorFecha.separadorFecha = true;
                    separadorFecha.fecha = date;
                    agrupado.add(separadorFecha);

                    for (int i = 0; i < orden.size(); i++) {
                        // Groups only consecutive runs: if day A comes back after day B, a second
                        // A separator is added.
                        if (!date.equals(Funciones.dateToWSString(Funciones.WSStringToDate(orden.get(i).fecha)).split(" ")[0])) {
                            date = Funciones.dateToWSString(Funciones.WSStringToDate(orden.get(i).fecha)).split(" ")[0];

                            Acceso separadorFecha2 = new Acceso();
                            separadorFecha2.separadorFecha = true;
                            separadorFecha2.fecha = date;
                            agrupado.add(separadorFecha2);

                        }
                        agrupado.add(orden.get(i));

                    }
                } else if (ordenar == 0) {
                    String date = Funciones.dateToWSString(Funciones.WSStringToDate(accesos.get(0).fecha)).split(" ")[0];

                    Acceso separadorFecha = new Acceso();
                    separadorFecha.separadorFecha = true;
                    separadorFecha.fecha = date;
                    agrupado.add(separadorFecha);

                    for (int i = 0; i < accesos.size(); i++) {
                        if (!date.equals(Funciones.dateToWSString(Funciones.WSStringToDate(accesos.get(i).fecha)).split(" ")[0])) {
                            date = Funciones.dateToWSString(Funciones.WSStringToDate(accesos.get(i).fecha)).split(" ")[0];

                            Acceso separadorFecha2 = new Acceso();
                            separadorFecha2.separadorFecha = true;
                            separadorFecha2.fecha = date;
                            agrupado.add(separadorFecha2);

                        }
                        agrupado.add(accesos.get(i));

                    }
                }
            }
            // Reassigns only the parameter; if anything above throws, the parameter still points
            // at the input, so the ungrouped list is returned. An empty input returns the new
            // empty list.
            accesos = agrupado;
        }catch (Exception ex){

        }
        return accesos;
    }

}
