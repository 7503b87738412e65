/*
 * Shows the citizen's top-up history as a list grouped by day, with separator rows between days.
 * cargaRecargas fetches the list from WSRest on a worker thread and caches it in recargas. Later
 * calls, made when the sort order or the balance-type toggle changes, regroup the cached list on
 * the UI thread without another request. agruparFecha turns the flat list into the displayed one,
 * in server order or reversed according to ordenar, and tags every separator with the current
 * bySaldoVirtual flag. The current-balance view is kept only for cards whose type is not "POSPAGO"
 * and only when MainActivity.UID is set.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.MisRecargasAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Recarga;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoRecargasApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MisRecargasActivity extends BaseActivity {
    /**
     * BARRA and CERO build the two-digit, slash-separated date text in obtenerFecha.
     */
    private static final String BARRA = "/";
    private static final String CERO = "0";

    //Toolbar y pie
    private Pie mPie;
    private Toolbar toolbar;

    private TextView txtVacio, txtSaldoActual, txtOrdenar;
    private Button btnSaldoVirtal, btnSaldoMonedero;
    private RecyclerView recyclerRecargas;
    private MisRecargasAdapter adapter;
    private List<Recarga> recargas;
    private ProgressBar cargando;
    private Date inicio, fin;
    /**
     * c must stay declared before mes, dia and anio, because those fields are read from it during
     * field initialisation. They hold the date at the moment the activity object was created, and
     * that is where the date picker opens.
     */
    public final Calendar c = Calendar.getInstance();

    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    /**
     * Chooses which balance type the separator rows are tagged with. Each of the two balance
     * buttons acts only when pressing it actually changes this flag.
     */
    private boolean bySaldoVirtual = true;

    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

    /**
     * Sort order read by agruparFecha: 0 keeps the order the server returned and 1 reverses it.
     * Any other value matches neither branch and yields an empty list.
     */
    private int ordenar = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_mis_recargas);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.mis_recargas));

        txtSaldoActual = (TextView) findViewById(R.id.txt_total);
        recyclerRecargas = (RecyclerView) findViewById(R.id.recycler_recargas);
        cargando = (ProgressBar) findViewById(R.id.pb_cargando);
        txtVacio = (TextView) findViewById(R.id.txt_vacio);
        btnSaldoVirtal = (Button) findViewById(R.id.btn_saldo_virtual);
        btnSaldoMonedero = (Button) findViewById(R.id.btn_saldo_monedero);
        txtOrdenar = (TextView) findViewById(R.id.txt_ordenar);

        // The empty-list message and both balance buttons start hidden.
        txtVacio.setVisibility(View.GONE);

        btnSaldoMonedero.setVisibility(View.GONE);
        btnSaldoVirtal.setVisibility(View.GONE);

        txtOrdenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertOrdenar = new AlertDialog.Builder(MisRecargasActivity.this).create();

                LayoutInflater inflater = getLayoutInflater();
                View vistaOrden = inflater.inflate(R.layout.alert_orden, null);
                alertOrdenar.setView(vistaOrden);

                final Button btnInicio = (Button) vistaOrden.findViewById(R.id.btn_inicio);
                final Button btnFinal = (Button) vistaOrden.findViewById(R.id.btn_final);

                // Back presses and outside touches cannot dismiss this dialog, so it closes only
                // through one of its two buttons. Each button sets ordenar, regroups the list and
                // dismisses the dialog.
                alertOrdenar.setCancelable(false);

                btnFinal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // btnFinal selects the reversed order (1); btnInicio below selects server
                        // order (0).
                        ordenar = 1;
                        cargaRecargas();
                        alertOrdenar.dismiss();
                    }
                });

                btnInicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordenar = 0;
                        cargaRecargas();
                        alertOrdenar.dismiss();
                    }
                });

                alertOrdenar.show();
            }
        });

        btnSaldoVirtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!bySaldoVirtual) {
                    bySaldoVirtual = true;
                    cargaRecargas();

                    // The selected button gets the primary tint with white text and the other
                    // button the reverse, so the colours mark which type is active.
                    btnSaldoVirtal.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimary));
                    btnSaldoVirtal.setTextColor(getResources().getColor(R.color.blanco));

                    btnSaldoMonedero.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
                    btnSaldoMonedero.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        btnSaldoMonedero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bySaldoVirtual) {
                    bySaldoVirtual = false;
                    cargaRecargas();

                    btnSaldoMonedero.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimary));
                    btnSaldoMonedero.setTextColor(getResources().getColor(R.color.blanco));

                    btnSaldoVirtal.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
                    btnSaldoVirtal.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        cargaRecargas();

        // The balance is loaded only for a card that is not "POSPAGO" when MainActivity.UID is
        // set. In every other case its text view is hidden.
        if (!SplashActivity.tarjeta.getTipo().equals("POSPAGO") && MainActivity.UID != null) {
            cargaSaldo();
        } else {
            txtSaldoActual.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner, then branches on the cache. While recargas is null, it downloads the list
     * for SplashActivity.ciudadano on a new thread. Once recargas holds a list, it skips the
     * request and rebuilds the adapter from the cache right away. Because of this, changing the
     * sort order or balance type regroups data already fetched instead of requesting it again.
     */
    public void cargaRecargas() {
        txtVacio.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);
        if (recargas == null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    RespuestaListadoRecargasApi recargasApi = WSRest.getRecargasApi(SplashActivity.ciudadano.getIdCiudadano());
                    // A null list from the server leaves recargas null, so the next call tries the
                    // download again. Meanwhile the empty message is shown over an empty adapter,
                    // since agruparFecha returns an empty list for null input.
                    if (recargasApi.recargas != null) {
                        recargas = recargasApi.recargas;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargando.setVisibility(View.GONE);
                                // Even for an empty list an adapter is set, so any rows from an
                                // earlier grouping are replaced.
                                if (recargas.size() == 0) {
                                    txtVacio.setVisibility(View.VISIBLE);
                                    adapter = new MisRecargasAdapter(MisRecargasActivity.this, agruparFecha(recargas));
                                    recyclerRecargas.setAdapter(adapter);
                                } else {
                                    adapter = new MisRecargasAdapter(MisRecargasActivity.this, agruparFecha(recargas));
                                    recyclerRecargas.setLayoutManager(layout);
                                    recyclerRecargas.setAdapter(adapter);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtVacio.setVisibility(View.VISIBLE);
                                adapter = new MisRecargasAdapter(MisRecargasActivity.this, agruparFecha(recargas));
                                recyclerRecargas.setAdapter(adapter);
                                cargando.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            t.start();
        } else {
            cargando.setVisibility(View.GONE);
            if (recargas.size() == 0) {
                txtVacio.setVisibility(View.VISIBLE);
                adapter = new MisRecargasAdapter(MisRecargasActivity.this, agruparFecha(recargas));
                recyclerRecargas.setAdapter(adapter);
            } else {
                adapter = new MisRecargasAdapter(MisRecargasActivity.this, agruparFecha(recargas));
                recyclerRecargas.setLayoutManager(layout);
                recyclerRecargas.setAdapter(adapter);
            }
        }
    }

    /**
     * Opens a date picker at the date held in anio, mes and dia. On selection it writes the day
     * into btnFecha as day/month/year, reloads the list and reveals btnSiguiente.
     */
    private void obtenerFecha(final Button btnFecha, final Button btnSiguiente) {
        DatePickerDialog recogerFecha = new DatePickerDialog(MisRecargasActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months count from 0, so 1 is added before formatting. For example,
                // day 5 in picker month 2 becomes "05" and "03", giving "05/03/" followed by the
                // year.
                month += 1;

                String diaCorrecto = (dayOfMonth < 10) ? CERO + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                String mesCorrecto = (month < 10) ? CERO + String.valueOf(month) : String.valueOf(month);
                String fecha = diaCorrecto + BARRA + mesCorrecto + BARRA + year;
                btnFecha.setText(fecha);

                cargaRecargas();
                btnSiguiente.setVisibility(View.VISIBLE);
            }
        }, anio, mes, dia);

        recogerFecha.show();
    }

    public void cargaSaldo() {

    }

    /**
     * Returns a new list with a separator Recarga inserted before each run of consecutive items
     * that share the same day text. Items are grouped only by adjacency, not sorted, so a day that
     * appears in two separate runs gets two separators. For example, days A, A, B in server order
     * give sep A, A, A, sep B, B with ordenar 0, and sep B, B, sep A, A, A with ordenar 1. Null or
     * empty input returns an empty list.
     */
    private List<Recarga> agruparFecha(List<Recarga> recargasLista) {
        List<Recarga> resultado = new ArrayList<>();

        if (recargasLista != null && recargasLista.size() != 0) {
            if (ordenar == 1) {
                // Reversing into a copy leaves the cached recargas list in server order for later
                // calls.
                List<Recarga> recargasInvertidas = new ArrayList<>();
                for (int i = (recargasLista.size() - 1); i >= 0; i--) {
                    recargasInvertidas.add(recargasLista.get(i));
                }

                // The day text is the part before the first space of the re-formatted fecha. The
                // first separator is added before the loop, so in the loop the first item matches
                // its day and gets no second separator.
                String fecha = Funciones.dateToWSString(Funciones.WSStringToDate(recargasInvertidas.get(0).fecha)).split(" ")[0];
                Recarga separador = new Recarga();
                // Separators carry the balance flag in effect when the grouping runs, so a toggle
                // change only shows after regrouping.
                separador.esRecargaSaldoVirtual = bySaldoVirtual;
                separador.separadorFecha = true;
                separador.fecha = fecha;
                resultado.add(separador);
                for (int i = 0; i < recargasInvertidas.size(); i++) {
                    // Only the text before the first space is compared, and a new separator is
                    // started whenever it differs from the previous item's.
                    String fh = Funciones.dateToWSString(Funciones.WSStringToDate(recargasInvertidas.get(i).fecha)).split(" ")[0];
                    if (!fecha.equals(fh)) {
                        fecha = Funciones.dateToWSString(Funciones.WSStringToDate(recargasInvertidas.get(i).fecha)).split(" ")[0];
                        Recarga sep = new Recarga();
                        sep.esRecargaSaldoVirtual = bySaldoVirtual;
                        sep.separadorFecha = true;
                        sep.fecha = fecha;

                        resultado.add(sep);
                    }

                    resultado.add(recargasInvertidas.get(i));
                }
            } else if (ordenar == 0) {
                // Same grouping as the branch above, applied to the list in the order the server
                // returned it.
                String fecha = Funciones.dateToWSString(Funciones.WSStringToDate(recargasLista.get(0).fecha)).split(" ")[0];
                Recarga separador = new Recarga();
                separador.esRecargaSaldoVirtual = bySaldoVirtual;
                separador.separadorFecha = true;
                separador.fecha = fecha;
                resultado.add(separador);
                for (int i = 0; i < recargasLista.size(); i++) {
                    String fh = Funciones.dateToWSString(Funciones.WSStringToDate(recargasLista.get(i).fecha)).split(" ")[0];
                    if (!fecha.equals(fh)) {
                        fecha = Funciones.dateToWSString(Funciones.WSStringToDate(recargasLista.get(i).fecha)).split(" ")[0];
                        Recarga sep = new Recarga();
                        sep.esRecargaSaldoVirtual = bySaldoVirtual;
                        sep.separadorFecha = true;
                        sep.fecha = fecha;

                        resultado.add(sep);
                    }

                    resultado.add(recargasLista.get(i));
                }
            }
        }

        return resultado;
    }
}
