/*
 * Lists the citizen's purchases grouped under date headers, together with their total amount.
 * cargaCompras fetches the purchases from the web service on a worker thread and keeps them in
 * compras. Later calls, triggered by the sort dialog or the two balance buttons, rebuild the
 * display from that cached list without another request. Each rebuild sums the amounts with
 * importeFiltrado and passes the output of agruparFecha, which places header rows among the
 * purchases, to a new MisComprasAdapter. The fields ordenar and bySaldoVirtual hold the current
 * sort and balance choice and are read on every rebuild.
 */
package com.peltario.fuengirola.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.MisComprasAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Compra;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoComprasApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MisComprasActivity extends BaseActivity {
    private static final String CERO = "0";
    private static final String BARRA = "/";

    public final Calendar c = Calendar.getInstance();
    final int mes = c.get(Calendar.MONTH);
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    // variables
    private List<Compra> compras;
    private Date inicio;
    private Date fin;
    private TextView txtImporteTotal, txtVacio, txtOrdenar;
    private ProgressBar cargando;
    private Pie mPie;
    private Toolbar toolbar;
    private RecyclerView recyclerCompras;
    // adapters
    private MisComprasAdapter adapter;
    private Button btnSaldoVirtal, btnSaldoMonedero;
    /**
     * Balance mode chosen with the two buttons. agruparFecha copies it only onto the header rows
     * it creates, not onto the purchases themselves.
     */
    private boolean bySaldoVirtual = true;
    /**
     * A single layout manager reused on every rebuild; it is attached only when the list has
     * purchases.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this,RecyclerView.VERTICAL, false);
    /**
     * Sort choice: 0 keeps the order the server returned and 1 reverses it. agruparFecha handles
     * no other value and returns an empty list for one.
     */
    private int ordenar = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        this.setContentView(R.layout.activity_mis_compras);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this,getString(R.string.mis_compras));
        txtImporteTotal = findViewById(R.id.txt_total);
        recyclerCompras = findViewById(R.id.recycler_compras);
        cargando = findViewById(R.id.pb_cargando);
        txtVacio = findViewById(R.id.txt_vacio);
        btnSaldoVirtal = findViewById(R.id.btn_saldo_virtual);
        btnSaldoMonedero = findViewById(R.id.btn_saldo_monedero);
        txtOrdenar = findViewById(R.id.txt_ordenar);

        txtVacio.setVisibility(View.GONE);
        btnSaldoMonedero.setVisibility(View.GONE);
        btnSaldoVirtal.setVisibility(View.GONE);

        // Tapping the sort label opens a dialog with two buttons. Each button sets ordenar,
        // redraws from the cached list and then closes the dialog.
        txtOrdenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MisComprasActivity.this);
                final AlertDialog alertOrdenar = alertDialogBuilder.create();
                View view = getLayoutInflater().inflate(R.layout.alert_orden,null);
                alertOrdenar.setView(view);

                Button btnInicio = view.findViewById(R.id.btn_inicio);
                Button btnFinal = view.findViewById(R.id.btn_final);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                alertOrdenar.setCancelable(false);

                btnFinal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1 shows the purchases in the reverse of the server order.
                        ordenar = 1;
                        cargaCompras();
                        alertOrdenar.dismiss();
                    }
                });
                btnInicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 0 shows the purchases in the order the server returned.
                        ordenar = 0;
                        cargaCompras();
                        alertOrdenar.dismiss();
                    }
                });
                alertOrdenar.show();
            }
        });

        btnSaldoVirtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the already active mode are ignored, so the list is redrawn and the
                // colours are swapped only on a real change.
                if(!bySaldoVirtual) {
                    bySaldoVirtual = true;
                    cargaCompras();
                    // The active button gets the primary tint with white text, and the other
                    // button gets the inverse.
                    btnSaldoVirtal.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimary));
                    btnSaldoVirtal.setTextColor(getResources().getColor(R.color.blanco));
                    btnSaldoMonedero.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
                    btnSaldoMonedero.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        btnSaldoMonedero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the virtual-balance handler, switching to the wallet mode.
                if(bySaldoVirtual) {
                    bySaldoVirtual = false;
                    cargaCompras();
                    btnSaldoMonedero.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.colorPrimary));
                    btnSaldoMonedero.setTextColor(getResources().getColor(R.color.blanco));
                    btnSaldoVirtal.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
                    btnSaldoVirtal.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });


        cargaCompras();
    }


    /**
     * Hides the empty text and shows the progress bar, then either fetches or reuses the list.
     * While compras is null it requests the purchases on a worker thread, and a non-null answer is
     * cached before the UI update, so later calls take the else branch and skip the network. A
     * null answer leaves compras null, so the next call asks the server again.
     */
    public void cargaCompras() {
        txtVacio.setVisibility(View.GONE);
        cargando.setVisibility(View.VISIBLE);
        if (compras == null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread; SplashActivity.ciudadano must be non-null here.
                    final RespuestaListadoComprasApi respuestaListadoComprasApi = WSRest.getComprasApi(SplashActivity.ciudadano.getIdCiudadano());
                    if (respuestaListadoComprasApi.compras != null) {
                        // Assigned on the worker thread and read by the UI runnable posted just
                        // after.
                        MisComprasActivity.this.compras = respuestaListadoComprasApi.compras;
                        MisComprasActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargando.setVisibility(View.GONE);
                                if (compras.size() == 0) {
                                    txtVacio.setVisibility(View.VISIBLE);
                                    // For an empty list the total is BigDecimal 0, whose toString
                                    // is "0", so ".00€" is appended to show "0.00€". Non-empty
                                    // totals are printed with whatever scale the summed amounts
                                    // carry.
                                    txtImporteTotal.setText(importeFiltrado(compras) + ".00€");
                                    adapter = new MisComprasAdapter(MisComprasActivity.this, agruparFecha(compras));
                                    recyclerCompras.setAdapter(adapter);
                                } else {
                                    txtImporteTotal.setText(importeFiltrado(compras).toString() + "€");
                                    adapter = new MisComprasAdapter(MisComprasActivity.this, agruparFecha(compras));
                                    // The layout manager is attached only when there is something
                                    // to show.
                                    recyclerCompras.setLayoutManager(layout);
                                    recyclerCompras.setAdapter(adapter);
                                }
                            }
                        });
                    } else {
                        MisComprasActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sin compras recibidas se muestra el listado vacío
                                List<Compra> sinCompras = new ArrayList<>();
                                txtVacio.setVisibility(View.VISIBLE);
                                // The empty list goes through the same helpers as a real one. This
                                // gives "0.00€" and an adapter with no rows, which replaces any
                                // earlier list.
                                txtImporteTotal.setText(importeFiltrado(sinCompras) + ".00€");
                                adapter = new MisComprasAdapter(MisComprasActivity.this, agruparFecha(sinCompras));
                                recyclerCompras.setAdapter(adapter);
                                cargando.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            });
            t.start();
        } else {
            // Cached path: it runs synchronously on the calling UI thread, so the progress bar
            // shown above is hidden again at once.
            cargando.setVisibility(View.GONE);
            if(compras.size() == 0) {
                txtVacio.setVisibility(View.VISIBLE);
                txtImporteTotal.setText(importeFiltrado(compras) + ".00€");
                adapter = new MisComprasAdapter(MisComprasActivity.this, agruparFecha(compras));
                recyclerCompras.setAdapter(adapter);
            } else {
                txtImporteTotal.setText(importeFiltrado(compras).toString() + "€");
                adapter = new MisComprasAdapter(MisComprasActivity.this, agruparFecha(compras));
                recyclerCompras.setLayoutManager(layout);
                recyclerCompras.setAdapter(adapter);
            }
        }

    }

    private void obtenerFecha(final Button btn, final Button btn2){
        DatePickerDialog recogerFecha = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final int mesActual = month + 1;
                //Formateo el día obtenido: antepone el 0 si son menores de 10
                String diaFormateado = (dayOfMonth < 10)? CERO + String.valueOf(dayOfMonth):String.valueOf(dayOfMonth);
                //Formateo el mes obtenido: antepone el 0 si son menores de 10
                String mesFormateado = (mesActual < 10)? CERO + String.valueOf(mesActual):String.valueOf(mesActual);

                btn.setText(diaFormateado + BARRA + mesFormateado + BARRA + year);

                cargaCompras();
                btn2.setVisibility(View.VISIBLE);

            }
        },anio,mes,dia);
        recogerFecha.show();
    }

    /**
     * Sums importe across the list and skips null amounts, so an empty list or one with only null
     * amounts gives 0. Example: amounts 2.50, null and 1.25 give 3.75.
     */
    private BigDecimal importeFiltrado(List<Compra> comprasAux) {
        BigDecimal totalImporte = new BigDecimal(0);
        for (int i = 0; i < comprasAux.size(); i++) {
            if (comprasAux.get(i).importe != null)
                totalImporte = totalImporte.add(comprasAux.get(i).importe);
        }
        return totalImporte;
    }

    /**
     * Builds the adapter's row list. A header Compra, with separadorFecha true and fecha holding
     * the date text, goes before the first purchase and again each time the date changes, followed
     * by the purchases themselves. The date key is the text before the first space of fecha after
     * parsing it with Funciones.WSStringToDate and formatting it back with dateToWSString.
     * Example: purchases on days A, A, B give [header A, p1, p2, header B, p3]. An empty input
     * yields an empty list.
     */
    private List<Compra> agruparFecha(List<Compra> agrupar) {
        List<Compra> comprasAux = new ArrayList<>();

        if(agrupar.size() != 0) {
            // Reverse mode first copies the list backwards, then runs the same grouping on the
            // copy.
            if(ordenar == 1) {

                List<Compra> agrupaReves = new ArrayList<>();
                for (int i = agrupar.size()-1; i >= 0 ; i--) {
                    agrupaReves.add(agrupar.get(i));
                }
                // Seeded with the first purchase's date, so the loop below adds no second header
                // before that purchase.
                String fechaComp = (Funciones.dateToWSString(Funciones.WSStringToDate(agrupaReves.get(0).fecha))).split(" ")[0];
                Compra compraF = new Compra();
                compraF.bySaldoVirtual = bySaldoVirtual;
                compraF.separadorFecha = true;
                compraF.fecha = fechaComp;
                comprasAux.add(compraF);
                for (int i = 0; i < agrupaReves.size(); i++) {
                    // Each key is compared only with the previous purchase's key. A date that
                    // appears in two separate runs therefore gets a header for each run.
                    if(!fechaComp.equals((Funciones.dateToWSString(Funciones.WSStringToDate(agrupaReves.get(i).fecha))).split(" ")[0])) {
                        fechaComp = (Funciones.dateToWSString(Funciones.WSStringToDate(agrupaReves.get(i).fecha))).split(" ")[0];
                        Compra compraAux = new Compra();
                        compraAux.bySaldoVirtual = bySaldoVirtual;
                        compraAux.separadorFecha = true;
                        compraAux.fecha = fechaComp;
                        comprasAux.add(compraAux);
                    }
                    comprasAux.add(agrupaReves.get(i));
                }

            }else if (ordenar == 0){
                String fechaComp = (Funciones.dateToWSString(Funciones.WSStringToDate(agrupar.get(0).fecha))).split(" ")[0];
                Compra compraF = new Compra();
                compraF.bySaldoVirtual = bySaldoVirtual;
                compraF.separadorFecha = true;
                compraF.fecha = fechaComp;
                comprasAux.add(compraF);
                // Same grouping as the reverse branch, applied to the list in server order.
                for (int i = 0; i < agrupar.size(); i++) {
                    if (!fechaComp.equals((Funciones.dateToWSString(Funciones.WSStringToDate(agrupar.get(i).fecha))).split(" ")[0])) {
                        fechaComp = (Funciones.dateToWSString(Funciones.WSStringToDate(agrupar.get(i).fecha))).split(" ")[0];
                        Compra compraAux = new Compra();
                        compraAux.bySaldoVirtual = bySaldoVirtual;
                        compraAux.separadorFecha = true;
                        compraAux.fecha = fechaComp;
                        comprasAux.add(compraAux);
                    }
                    comprasAux.add(agrupar.get(i));
                }
            }
        }

        return comprasAux;

    }
}
