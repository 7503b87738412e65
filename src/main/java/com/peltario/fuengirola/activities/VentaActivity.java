/*
 * Runs a purchase screen in which the user picks an ambito, then a centro, then a bono and, for
 * dated bonos, a start date, and adds up to five lines to a static cart before paying. Network
 * calls through WSRest run on plain background threads and hand their results back with
 * runOnUiThread, where dialogs and adapters are built. The chain is cargaAmbitos, then a tap on an
 * ambito calls cargaCentros, whose first or chosen centro triggers cargaProductos. The field modo
 * (0 or 1) decides which bonos filtraBonos keeps and whether a centro is required, and cambiaModo
 * clears the current selection whenever it runs. cargaPayment turns the cart into a Purchase and
 * opens the returned URL in WebViewActivity.
 */
package com.peltario.fuengirola.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.AmbitosAdapter;
import com.peltario.fuengirola.adapters.CarritoAdapter;
import com.peltario.fuengirola.adapters.CentrosSpinnerAdapter;
import com.peltario.fuengirola.adapters.ProductosSpinnerAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Ambito;
import com.peltario.fuengirola.webservices.modelos.Bono;
import com.peltario.fuengirola.webservices.modelos.Centro;
import com.peltario.fuengirola.webservices.modelos.Producto;
import com.peltario.fuengirola.webservices.modelos.Purchase;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAsignarBonoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaBonosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaPaymentApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSaldoTarjetaApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields ambito, centro and bono hold the current selection; the add button checks them before
 * it builds a cart line from them.
 */
public class VentaActivity extends BaseActivity {

    private Button btnAbono;
    private Button btnTicket;
    private Button spCentro;
    private Button spProducto;
    private Button btnFechaInicio;
    private Button btnAdd;
    private TextView txtVacio;
    private RecyclerView recyclerCarrito;
    /**
     * Vertical manager for the cart list, created at field initialisation with the activity as
     * context and reused on each setAdapter of recyclerCarrito.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);;
    /**
     * Horizontal manager for the ambito strip, created in onCreate and set on recyclerAmbitos by
     * cargaAmbitos.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Validity window of the selected dated bono, parsed from its fechaInicial and fechaFinal; the
     * date picker uses them as bounds, and null means no bound on that side.
     */
    private Date fechaInicioProducto;
    private Date fechaFinProducto;
    /**
     * 0 lists bonos whose numeroMaximoUsos is not 1 and needs no centro to add a line; 1 lists
     * bonos with exactly one use and needs a centro.
     */
    private int modo;
    private RespuestaBonosApi respuestaBonos;
    private ArrayList<Centro> listaCentros;
    private ArrayList<Bono> listaBonos;
    private Bono bono;
    private Centro centro;
    /**
     * Set by the saldo thread in onCreate; saldo stays null until that thread finishes and becomes
     * "0" when the call returned null.
     */
    private RespuestaSaldoTarjetaApi respuestaSaldo;
    private String saldo;
    public ArrayList<Ambito> ambitos;
    private RecyclerView recyclerAmbitos;
    private ArrayList<Ambito> listaAmbitos;
    private int idAmbitoSel;
    private int idCentroSel;
    private int idProductoSel;
    private Ambito ambito;
    /**
     * Loading overlay, shown while network work runs and hidden again by cargaProductos, by the
     * payment results and by onCreate and onResume.
     */
    private ConstraintLayout cargando;
    /**
     * False while procesoPago assigns cart lines, so onBackPressed ignores the back key until the
     * results are shown.
     */
    private boolean backPermitido;
    /**
     * Number of cart lines that asignarBonoApi accepted in the current procesoPago run.
     */
    int lineasCorrectas;
    /**
     * Static, so precioTotal can sum it without an instance; CarritoAdapter gets this same list,
     * and onResume replaces it with a new empty one.
     */
    public static List<Producto> carrito = new ArrayList<>();
    private CarritoAdapter adapter;
    private Purchase purchase;
    public static TextView txtTotal;
    private Button btnPagar;
    private ConstraintLayout constraintVenta;
    /**
     * Both dialogs are rebuilt on every centro or product load and stay null until the first load
     * finishes.
     */
    private AlertDialog alertCentros;
    private AlertDialog alertProductos;
    /**
     * Messages of the lines asignarBonoApi refused, shown as toasts and then cleared at the end of
     * procesoPago.
     */
    private ArrayList<String> error;
    /**
     * The "idAmbito" intent extra; when it is not empty, cargaAmbitos asks bonosApi for that
     * ambito only.
     */
    private String ambitoBoton;


    /**
     * Runs before onCreate: no ambito, centro or product ids (-1), no date window, back allowed
     * and the abono mode.
     */
    public VentaActivity() {
        modo = 0;
        this.ambitos = new ArrayList<>();
        idAmbitoSel = -1;
        idCentroSel = -1;
        idProductoSel = -1;
        backPermitido = true;
        lineasCorrectas = 0;
        error = new ArrayList<>();
        fechaFinProducto = null;
        fechaInicioProducto = null;
        ambitoBoton = "";
    }

    /**
     * Runs after onCreate and on every return to the screen, for example from the payment web
     * view.
     */
    @Override
    protected void onResume() {
        super.onResume();

        cargando.setVisibility(View.GONE);

        // Each resume starts a new empty cart, so the first branch runs and txtVacio takes the
        // place of the total, pay button and cart list.
        carrito = new ArrayList<>();
        if (carrito.size() == 0) {
            txtTotal.setVisibility(View.GONE);
            btnPagar.setVisibility(View.GONE);
            recyclerCarrito.setVisibility(View.GONE);
            txtVacio.setVisibility(View.VISIBLE);
        } else {
            txtTotal.setVisibility(View.VISIBLE);
            btnPagar.setVisibility(View.VISIBLE);
            recyclerCarrito.setVisibility(View.VISIBLE);
            txtVacio.setVisibility(View.GONE);
            CarritoAdapter adapter = new CarritoAdapter(this, carrito);
            recyclerCarrito.setAdapter(adapter);
            recyclerCarrito.setLayoutManager(layout);
        }

        modo = 0;

        // Returning to the screen therefore resets to the abono mode, clears the selection and
        // reloads the ambitos.
        cambiaModo(modo);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);

        setContentView(R.layout.activity_venta);

        // A separate horizontal manager, because the vertical one in layout belongs to the cart
        // list.
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        btnAbono        = (Button) findViewById(R.id.btn_abono);
        btnTicket       = (Button) findViewById(R.id.btn_ticket);
        spCentro         = (Button) findViewById(R.id.spinner_centro);
        spProducto       = (Button) findViewById(R.id.spinner_producto);
        btnFechaInicio  = (Button) findViewById(R.id.btn_fecha_inicio);
        btnAdd          = (Button) findViewById(R.id.btn_add);
        txtVacio        = (TextView) findViewById(R.id.txt_vacio);
        recyclerCarrito = (RecyclerView) findViewById(R.id.recycler_carrito);
        txtTotal        = (TextView) findViewById(R.id.txt_total);
        btnPagar        = (Button) findViewById(R.id.btn_pagar);
        this.recyclerAmbitos = (RecyclerView) findViewById(R.id.recycler_ambitos);
        cargando         = (ConstraintLayout) findViewById(R.id.constraint_cargando);
        constraintVenta         = (ConstraintLayout) findViewById(R.id.constraint_venta);

        // The placeholder text doubles as the marker for no date chosen: the add button and
        // addProductoCarrito compare the button text with this same string.
        btnFechaInicio.setEnabled(false);
        btnFechaInicio.setText(getResources().getString(R.string.fecha_inicio_));
        btnFechaInicio.setAlpha(0.4f);

        // getStringExtra gives null when the extra is absent; cargaAmbitos tests the value with
        // Funciones.stringNullOrEmpty.
        ambitoBoton = getIntent().getStringExtra("idAmbito");

        cargando.setVisibility(View.GONE);

        // Fetches the card balance for SplashActivity.ciudadano off the UI thread; until it
        // finishes saldo is null and the add button refuses new lines.
        Thread threadSaldo = new Thread(new Runnable() {
            @Override
            public void run() {
                respuestaSaldo = WSRest.getSaldoTarjetaApi(VentaActivity.this, SplashActivity.ciudadano.getIdTarjeta());
                if (respuestaSaldo != null) {
                    saldo = respuestaSaldo.saldoVirtual;
                } else {
                    saldo = "0";
                }
            }
        });
        threadSaldo.start();

        if (carrito.size() == 0) {
            txtTotal.setVisibility(View.GONE);
            btnPagar.setVisibility(View.GONE);
            recyclerCarrito.setVisibility(View.GONE);
            txtVacio.setVisibility(View.VISIBLE);
        }

        // The result of this unfiltered call is stored in respuestaBonos, and cargaAmbitos is then
        // started from the UI thread; cargaAmbitos also runs through cambiaModo below, so on start
        // the ambito list is requested more than once and each run replaces the adapter.
        Thread threadBonos = new Thread(new Runnable() {
            @Override
            public void run() {

                respuestaBonos = WSRest.bonosApi(VentaActivity.this, "", "");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargaAmbitos();
                    }
                });
            }
        });
        threadBonos.start();


        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargaPayment();
            }
        });

        // The centro dialog opens only once an ambito is chosen, because cargaCentros builds
        // alertCentros after an ambito tap.
        spCentro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ambito != null) {
                    alertCentros.show();
                }

            }
        });

        // The product dialog exists only after cargaProductos has run once.
        spProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertProductos != null) {
                    alertProductos.show();
                }
            }
        });

        modo = 0;
        cambiaModo(modo);

        // Each toggle calls cambiaModo only when the mode really changes, because cambiaModo
        // discards the current selection.
        btnAbono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modo == 1) {
                    modo = 0;
                    cambiaModo(modo);
                }
            }
        });

        btnTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modo == 0) {
                    modo = 1;
                    cambiaModo(modo);
                }
            }
        });

        // The picker's minimum is the later of today and the product's start, and its maximum is
        // the product's end when known; for a start already past, the minimum is today.
        btnFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePicker dp = new DatePicker(VentaActivity.this);

                Date hoy = new Date();

                if (fechaInicioProducto != null) {
                    if (fechaInicioProducto.getTime() < hoy.getTime()) {
                        dp.setMinDate(hoy.getTime());
                    } else {
                        dp.setMinDate(fechaInicioProducto.getTime());
                    }
                } else {
                    dp.setMinDate(hoy.getTime());
                }

                if (fechaFinProducto != null) {
                    dp.setMaxDate(fechaFinProducto.getTime());
                }

                dp.setSelected(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(VentaActivity.this, R.style.Theme_AppCompat_Dialog_MinWidth);
                builder.setView(dp);

                builder.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months start at 0, hence the +1; the text is day/month/year
                        // without padding, and this text is the only record of the chosen date
                        // that addProductoCarrito reads later.
                        btnFechaInicio.setText(dp.getDayOfMonth() + "/" + (dp.getMonth() + 1) + "/" + dp.getYear());
                    }

                });

                builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();

            }
        });

        // Checks in order: balance loaded, fewer than five lines, bono and ambito chosen with a
        // centro unless modo is 0, and a date chosen for a dated bono; with five lines already in
        // the cart the cantidad_maxima_excedida toast is shown.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (saldo != null) {

                    if (carrito.size() < 5) {
                        if (bono != null && ambito != null && (centro != null || modo == 0)) {
                            // A dated bono whose button still shows the placeholder has no date
                            // yet, so the date button shakes instead of adding.
                            if (bono.datado && btnFechaInicio.getText().equals(getResources().getString(R.string.fecha_inicio_))) {
                                Toast.makeText(VentaActivity.this, getResources().getString(R.string.selecciona_una_fecha), Toast.LENGTH_SHORT).show();
                                Animation shake = AnimationUtils.loadAnimation(VentaActivity.this, R.anim.shake);
                                btnFechaInicio.startAnimation(shake);
                            } else {
                                addProductoCarrito();
                            }
                        } else {
                            Toast.makeText(VentaActivity.this, getResources().getString(R.string.rellena_todos_los_campos), Toast.LENGTH_SHORT).show();

                            // Only the missing product and, in mode 1, the missing centro shake; a
                            // missing ambito has no shake.
                            if (bono == null) {
                                Animation shake = AnimationUtils.loadAnimation(VentaActivity.this, R.anim.shake);
                                spProducto.startAnimation(shake);
                            }
                            if (centro == null && modo == 1) {
                                Animation shake = AnimationUtils.loadAnimation(VentaActivity.this, R.anim.shake);
                                spCentro.startAnimation(shake);
                            }
                        }
                    } else {
                        Toast.makeText(VentaActivity.this, getResources().getString(R.string.cantidad_maxima_excedida), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached while saldo is null, showing the message from the balance response.
                    Toast.makeText(VentaActivity.this, respuestaSaldo.error_mensaje, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The parameter shadows the field, so callers set the field first and then pass it in.
     */
    public void cambiaModo(int modo) {

        cargando.setVisibility(View.VISIBLE);


        // Clearing the selection keeps a bono chosen under one mode from being added under the
        // other; the user has to pick an ambito again.
        ambito = null;
        centro = null;
        bono = null;

        cargaAmbitos();

        // The active mode's button gets the white tint and primary text colour; the centro picker
        // is enabled only for mode 1.
        if (modo == 1) {
            btnAbono.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.gris_claro));
            btnAbono.setTextColor(getResources().getColor(R.color.negro));
            btnTicket.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
            btnTicket.setTextColor(getResources().getColor(R.color.colorPrimary));
            spCentro.setEnabled(true);
            spCentro.setAlpha(1.0f);
        } else if (modo == 0) {
            btnTicket.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.gris_claro));
            btnTicket.setTextColor(getResources().getColor(R.color.negro));
            btnAbono.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
            btnAbono.setTextColor(getResources().getColor(R.color.colorPrimary));
            spCentro.setEnabled(false);
            spCentro.setAlpha(0.4f);
        }

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        constraintVenta.startAnimation(fadeIn);
    }

    /**
     * Asks bonosApi for the given ambito and keeps its centros, then builds the centro dialog on
     * the UI thread.
     */
    private void cargaCentros(final String idAmbito) {
        cargando.setVisibility(View.VISIBLE);

        Thread threadCentros = new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaBonosApi r = WSRest.bonosApi(VentaActivity.this, idAmbito, "");
                listaCentros = r.centros;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertCentros = new AlertDialog.Builder(VentaActivity.this).create();
                        View vista = getLayoutInflater().inflate(R.layout.alert_centros, null);
                        alertCentros.setView(vista);
                        RecyclerView recyclerCentros = (RecyclerView) vista.findViewById(R.id.recycler_centros_spinner);

                        // The listener reads listaCentros at tap time, so it indexes the list of
                        // the latest load; a tap stores the centro and reloads its products.
                        final CentrosSpinnerAdapter adapter = new CentrosSpinnerAdapter(VentaActivity.this, listaCentros, new ListItemClickListener() {
                            @Override
                            public void onItemClick(View caller, int position) {
                                spCentro.setText(listaCentros.get(position).nombre);
                                centro = listaCentros.get(position);
                                alertCentros.dismiss();

                                cargaProductos(ambito.idAmbito, centro.idCentro);
                            }
                        });

                        // The local shadows the field, hence VentaActivity.this.centro below; when
                        // the adapter's primeraPosicion gives a centro it is selected at once and
                        // its products loaded, also in mode 0 where the picker is disabled, since
                        // filtraBonos needs a centro id to match.
                        Centro centro = adapter.primeraPosicion();
                        if (centro != null) {
                            spCentro.setText(adapter.primeraPosicion().nombre);
                            VentaActivity.this.centro = centro;
                            cargaProductos(ambito.idAmbito, VentaActivity.this.centro.idCentro);
                        } else {
                            spCentro.setText(getResources().getString(R.string.seleccione_centro));
                        }

                        recyclerCentros.setLayoutManager(new LinearLayoutManager(VentaActivity.this, RecyclerView.VERTICAL, false));
                        recyclerCentros.setAdapter(adapter);
                    }
                });
            }
        });
        threadCentros.start();

    }

    /**
     * Fetches all bonos with empty filters and narrows them locally through filtraBonos by ambito,
     * centro and modo.
     */
    private void cargaProductos(final String idAmbito, final String idCentro) {
        cargando.setVisibility(View.VISIBLE);

        Thread threadCentros = new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaBonosApi r = WSRest.bonosApi(VentaActivity.this, "", "");
                listaBonos = r.bonos;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertProductos = new AlertDialog.Builder(VentaActivity.this).create();
                        View vista = getLayoutInflater().inflate(R.layout.alert_centros, null);
                        alertProductos.setView(vista);
                        RecyclerView recyclerCentros = (RecyclerView) vista.findViewById(R.id.recycler_centros_spinner);

                        String idCentroSel = "";
                        if (VentaActivity.this.centro != null) {
                            idCentroSel = VentaActivity.this.centro.idCentro;
                        }

                        // The listener calls filtraBonos again on every use; each call rebuilds
                        // the list from listaBonos, so positions line up with the adapter only
                        // while listaBonos and modo stay the same.
                        final ProductosSpinnerAdapter adapter = new ProductosSpinnerAdapter(VentaActivity.this, filtraBonos(idAmbito, idCentro), modo, new ListItemClickListener() {
                            @Override
                            public void onItemClick(View caller, int position) {
                                spProducto.setText(filtraBonos(idAmbito, idCentro).get(position).nombre + " (" + Funciones.formatoMoneda(filtraBonos(idAmbito, idCentro).get(position).precio) + ")");

                                // A dated bono enables the date button and presets it to the later
                                // of today and the bono's start; getMonth needs +1 and getYear
                                // +1900 because these Date fields are offset; when the start does
                                // not parse, the text is left as it was.
                                if (filtraBonos(idAmbito, idCentro).get(position).datado) {
                                    btnFechaInicio.setEnabled(true);
                                    btnFechaInicio.setAlpha(1.0f);

                                    fechaFinProducto = Funciones.stringToDate2(filtraBonos(idAmbito, idCentro).get(position).fechaFinal);
                                    fechaInicioProducto = Funciones.stringToDate2(filtraBonos(idAmbito, idCentro).get(position).fechaInicial);

                                    if (fechaInicioProducto != null) {
                                        Date currentTime = new Date();

                                        if (fechaInicioProducto.getTime() < currentTime.getTime()) {
                                            btnFechaInicio.setText(currentTime.getDate() + "/" + (currentTime.getMonth() + 1) + "/" + (currentTime.getYear() + 1900));
                                        } else {
                                            btnFechaInicio.setText(fechaInicioProducto.getDate() + "/" + (fechaInicioProducto.getMonth() + 1) + "/" + (fechaInicioProducto.getYear() + 1900));
                                        }
                                    }
                                } else {
                                    // A bono without a date gets the disabled button with the
                                    // placeholder, so addProductoCarrito stores no date for it.
                                    btnFechaInicio.setEnabled(false);
                                    btnFechaInicio.setText(getResources().getString(R.string.fecha_inicio_));
                                    btnFechaInicio.setAlpha(0.4f);
                                }

                                // The selected bono is stored only after the date button has been
                                // prepared for it.
                                bono = filtraBonos(idAmbito, idCentro).get(position);

                                alertProductos.dismiss();
                            }
                        });

                        // Selects the adapter's primeraPosicion at once with the same date
                        // handling as a tap; with no matching bono the placeholder is shown and
                        // bono is cleared, so the add button refuses.
                        Bono bono = adapter.primeraPosicion();
                        if (bono != null) {
                            spProducto.setText(bono.nombre + " (" + Funciones.formatoMoneda(bono.precio) + ")");
                            VentaActivity.this.bono = bono;

                            if (bono.datado) {
                                btnFechaInicio.setEnabled(true);
                                btnFechaInicio.setAlpha(1.0f);

                                fechaFinProducto = Funciones.stringToDate2(bono.fechaFinal);
                                fechaInicioProducto = Funciones.stringToDate2(bono.fechaInicial);

                                if (fechaInicioProducto != null) {
                                    Date currentTime = new Date();

                                    if (fechaInicioProducto.getTime() < currentTime.getTime()) {
                                        btnFechaInicio.setText(currentTime.getDate() + "/" + (currentTime.getMonth() + 1) + "/" + (currentTime.getYear() + 1900));
                                    } else {
                                        btnFechaInicio.setText(fechaInicioProducto.getDate() + "/" + (fechaInicioProducto.getMonth() + 1) + "/" + (fechaInicioProducto.getYear() + 1900));
                                    }
                                }
                            } else {
                                btnFechaInicio.setEnabled(false);
                                btnFechaInicio.setText(getResources().getString(R.string.fecha_inicio_));
                                btnFechaInicio.setAlpha(0.4f);
                            }
                        } else {
                            spProducto.setText(getResources().getString(R.string.seleccione_producto));
                            VentaActivity.this.bono = null;
                        }

                        recyclerCentros.setLayoutManager(new LinearLayoutManager(VentaActivity.this, RecyclerView.VERTICAL, false));
                        recyclerCentros.setAdapter(adapter);

                        // End of the ambito, centro, product chain, so the overlay set by
                        // cambiaModo, cargaCentros and this method is hidden here.
                        cargando.setVisibility(View.GONE);
                    }
                });
            }
        });
        threadCentros.start();

    }

    /**
     * Every cart line is bought under the currently selected ambito, whose id is read here, so an
     * ambito must be selected.
     */
    public void cargaPayment() {

        cargando.setVisibility(View.VISIBLE);

        // The payment method is the fixed text "TPV" and each line is added as type "BONO" with
        // its price.
        purchase = new Purchase(ambito.idAmbito, "TPV");

        for (Producto p : carrito) {
            purchase.addCarrito(p.idBono, "BONO", p.precio);
        }

        Thread threadPayment = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // Gson turns the item list into a JSON tree, sent together with the citizen id,
                // ambito, method and the Purchase's importeTotal.
                JsonElement test = gson.toJsonTree(purchase.items);
                final RespuestaPaymentApi r = WSRest.purchase(VentaActivity.this, SplashActivity.ciudadano.getIdCiudadano(), purchase.ambito, purchase.metodoPago, test, purchase.importeTotal);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (r != null) {
                            // An error field of "0" counts as success: the returned visitarUrl and
                            // secured flag go to WebViewActivity with an empty title; any other
                            // value shows the response's message.
                            if ((r.respuesta.error).equals("0")) {
                                cargando.setVisibility(View.GONE);

                                Intent intent = new Intent(VentaActivity.this, WebViewActivity.class);
                                intent.putExtra("url", r.data.visitarUrl);
                                intent.putExtra("secured", r.data.secured);
                                intent.putExtra("titulo", "");

                                startActivity(intent);
                            } else {
                                cargando.setVisibility(View.GONE);
                                Toast.makeText(VentaActivity.this, r.respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            cargando.setVisibility(View.GONE);
                            Toast.makeText(VentaActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        threadPayment.start();
    }

    /**
     * Builds one cart line from the current selection; the add button has already checked that
     * bono is set.
     */
    public void addProductoCarrito() {

        Producto p = new Producto();
        p.nombre = bono.nombre;
        // In mode 0 no centro may be chosen, so the line gets an empty centro name.
        p.centro = (centro != null) ? centro.nombre : "";

        // With the placeholder still shown the line has no date; otherwise a text d/M/y is stored
        // as fechaInicio and turned into fecha d-M-y 00:00:00, the form procesoPago sends to
        // asignarBonoApi.
        if (btnFechaInicio.getText().toString().equals(getResources().getString(R.string.fecha_inicio_))) {
            p.fechaInicio = "";
        } else {
            p.fecha = btnFechaInicio.getText().toString().replace("/", "-") + " 00:00:00";
            p.fechaInicio = btnFechaInicio.getText().toString();
        }

        p.fechaFin = "";
        p.idBono = bono.idBono;
        // A missing price counts as zero, so precioTotal and the Purchase always get a number.
        if (bono.precio == null) {
            p.precio = new BigDecimal(0);
        } else {
            p.precio = bono.precio;
        }

        carrito.add(p);

        // A new adapter is created on every add and kept in the field, which procesoPago later
        // notifies after clearing the cart.
        adapter = new CarritoAdapter(VentaActivity.this, carrito);
        recyclerCarrito.setAdapter(adapter);
        recyclerCarrito.setLayoutManager(layout);

        txtTotal.setText(getResources().getString(R.string.total_) + precioTotal());

        //Mostrar elementos de la lista
        txtTotal.setVisibility(View.VISIBLE);
        btnPagar.setVisibility(View.VISIBLE);
        recyclerCarrito.setVisibility(View.VISIBLE);
        txtVacio.setVisibility(View.GONE);
    }

    /**
     * With ambitoBoton empty bonosApi returns every ambito; otherwise only the ambito it names is
     * requested.
     */
    private void cargaAmbitos() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (Funciones.stringNullOrEmpty(ambitoBoton)) {
                    RespuestaBonosApi llamadaAmbitos = WSRest.bonosApi(VentaActivity.this, "", "");
                    listaAmbitos = llamadaAmbitos.ambitos;
                } else {
                    RespuestaBonosApi llamadaAmbitos = WSRest.bonosApi(VentaActivity.this, ambitoBoton, "");
                    listaAmbitos = llamadaAmbitos.ambitos;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // SplashActivity.seleccionado marks the highlighted ambito; a tap stores
                        // its position there, so the highlight outlives this screen.
                        if (listaAmbitos.size() != 0) {
                            final AmbitosAdapter adapter = new AmbitosAdapter(VentaActivity.this, listaAmbitos, SplashActivity.seleccionado, new ListItemClickListener() {
                                @Override
                                public void onItemClick(View caller, int position) {

                                    SplashActivity.seleccionado = position;

                                    ambito = listaAmbitos.get(position);

                                    // A new ambito discards any date, then cargaCentros loads its
                                    // centros and, through the first centro, its products.
                                    btnFechaInicio.setEnabled(false);
                                    btnFechaInicio.setText(getResources().getString(R.string.fecha_inicio_));
                                    btnFechaInicio.setAlpha(0.4f);

                                    cargaCentros(VentaActivity.this.ambito.idAmbito);

                                }
                            });
                            recyclerAmbitos.setAdapter(adapter);
                            recyclerAmbitos.setLayoutManager(layoutManager);
                        } else {
                            // With no ambitos the strip is hidden, and nothing can be chosen.
                            recyclerAmbitos.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        thread.start();

    }

    // Modo 0 lists multi-use bonos, modo 1 single-use tickets
    private ArrayList<Bono> filtraBonos(String idAmbito, String idCentro) {

        // Keeps bonos whose ambito equals idAmbito and whose identificadoresCentros contain
        // idCentro, in listaBonos order; a bono with 10 uses stays in mode 0 and one with 1 use in
        // mode 1, and a bono listing the same centro twice is added twice.
        ArrayList<Bono> ret = new ArrayList<>();

        for (int i = 0; i < listaBonos.size(); i++) {
            if (listaBonos.get(i).ambito.equals(idAmbito)) {
                for (String idCen : listaBonos.get(i).identificadoresCentros) {
                    if (idCen.equals(idCentro)) {
                        if (modo == 0 && (listaBonos.get(i).numeroMaximoUsos != 1)) {
                            ret.add(listaBonos.get(i));
                        } else if (modo == 1 && (listaBonos.get(i).numeroMaximoUsos == 1)) {
                            ret.add(listaBonos.get(i));
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Assigns each cart line to the citizen with one asignarBonoApi call per line, in order, on a
     * background thread; the back key is blocked until the result shows.
     */
    private void procesoPago() {
        backPermitido = false;

        cargando.setVisibility(View.VISIBLE);

        lineasCorrectas = 0;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < carrito.size(); i++) {

                    Date hoy = new Date();
                    // Without a date on the line, the assignment date is today at midnight in
                    // d-M-y form, with the month +1 and the year +1900 for Date's offsets.
                    String fechaAsignacion = hoy.getDate() + "-" + (hoy.getMonth() + 1) + "-" + (hoy.getYear() + 1900) + " 00:00:00";
                    if (!(Funciones.stringNullOrEmpty(carrito.get(i).fecha))) {
                        fechaAsignacion = carrito.get(i).fecha;
                    }

                    RespuestaAsignarBonoApi r = WSRest.asignarBonoApi(VentaActivity.this, SplashActivity.ciudadano.getIdCiudadano(), carrito.get(i).idBono, fechaAsignacion);

                    // A null error counts as accepted; otherwise the message is kept for the
                    // failure toasts.
                    if (r.error == null) {
                        lineasCorrectas++;
                    } else {
                        error.add(r.error_mensaje);
                    }
                }

                // Success only when every line was accepted; with three lines and one refused, the
                // second branch runs.
                if (lineasCorrectas >= carrito.size()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            cargando.setVisibility(View.GONE);

                            // The cart is emptied in both branches, so lines that were accepted
                            // before a failure are not kept either; adapter must have been set by
                            // addProductoCarrito.
                            carrito.clear();

                            adapter.notifyDataSetChanged();

                            txtTotal.setVisibility(View.GONE);
                            btnPagar.setVisibility(View.GONE);
                            recyclerCarrito.setVisibility(View.GONE);
                            txtVacio.setVisibility(View.VISIBLE);

                            backPermitido = true;

                            AlertDialog.Builder builder = new AlertDialog.Builder(VentaActivity.this);
                            builder.setTitle(getResources().getString(R.string.correcto));
                            builder.setMessage(getResources().getString(R.string.pago_realizado_con_exito));
                            // The success dialog offers MisBonosActivity or staying on this
                            // screen, where the empty button just closes it.
                            builder.setPositiveButton(getResources().getString(R.string.ir_a_mis_bonos), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(VentaActivity.this, MisBonosActivity.class);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(getResources().getString(R.string.seguir_comprando), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            builder.show();
                        }
                    });


                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            carrito.clear();

                            adapter.notifyDataSetChanged();

                            txtTotal.setVisibility(View.GONE);
                            btnPagar.setVisibility(View.GONE);
                            recyclerCarrito.setVisibility(View.GONE);
                            txtVacio.setVisibility(View.VISIBLE);

                            backPermitido = true;


                            cargando.setVisibility(View.GONE);

                            // Every collected message gets its own toast, and the list is cleared
                            // so the next run starts empty.
                            for (int i = 0; i < error.size(); i++) {
                                Toast.makeText(VentaActivity.this, error.get(i), Toast.LENGTH_SHORT).show();
                            }

                            error.clear();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Sums the cart prices with null counted as zero; lines of 2.50, none and 3 give formatoMoneda
     * of 5.50.
     */
    public static String precioTotal() {
        BigDecimal total = new BigDecimal(0);

        for (int i = 0; i < carrito.size(); i++) {
            if (carrito.get(i).precio != null) {
                total = total.add(carrito.get(i).precio);
            } else {
                total = total.add(new BigDecimal(0));
            }
        }

        return Funciones.formatoMoneda(total);
    }

    @Override
    public void onBackPressed() {
        // While procesoPago runs the back key does nothing, so the screen stays until the
        // assignment result is shown.
        if (backPermitido) {
            super.onBackPressed();
        }
    }
}
