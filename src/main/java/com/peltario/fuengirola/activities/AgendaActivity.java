/*
 * Lists events from the web service for a section, narrowed to one picked day if the user chooses
 * a date, with a horizontal row of chips to filter by subsection. onCreate reads the intent
 * extras, wires the date and clear buttons, and calls cargarEventos. That method fetches on a
 * worker thread, then on the UI thread stores the result in eventos and calls generaCategorias.
 * generaCategorias builds the chips from the events' subseccion values, or fixes the category to
 * the seccion extra. aplicarVistas then binds an adapter over the events that filtraContenidos
 * keeps for categoriaSeleccionada.
 */
package com.peltario.fuengirola.activities;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.RSS.NoticiaRSS;
import com.peltario.fuengirola.RSS.RSSParser;
import com.peltario.fuengirola.adapters.CategoriaContenidoAdapter;
import com.peltario.fuengirola.adapters.EventosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Evento;
import com.peltario.fuengirola.webservices.modelos.EventosCategoria;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllEventosApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AgendaActivity extends BaseActivity{

    /**
     * Two managers, because a LayoutManager can be attached to only one RecyclerView: the vertical
     * one is for the event list and the horizontal one for the category chip row.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private LinearLayoutManager layoutHorizontal = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

    private EventosAdapter adapter;

    private RecyclerView recyclerView;
    private RecyclerView recyclerTiposEvento;

    private Toolbar toolbar;
    private Pie mPie;

    private ProgressBar cargando;
    private TextView txtVacio;

    private TextView txtFechaSel;
    private Button btnFecha;
    private Button btnEliminarFecha;

    private ArrayList<Evento> eventos = new ArrayList<>();
    private ArrayList<EventosCategoria> eventosCategorias = new ArrayList<>();

    private String categoriaSeleccionada = "";

    private RSSParser rssParser = new RSSParser();
    private List<NoticiaRSS> rssItems = new ArrayList<>();
    private RespuestaSelectAllEventosApi respuestaEventos;

    private ArrayList<String> categorias;

    private int idSeccion;

    /**
     * Start bound sent to the service when no day is picked; comes from the intent extra.
     */
    private String fechaInicio = "";
    private String seccion = "";


    /**
     * Redraws the current rows when the screen comes back, without fetching again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selected day as formatted by Funciones.fechaToString, or empty for no day; cargarEventos
     * captures it to spot stale replies.
     */
    private String fechaSel = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*efecto de transicion*/
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);

        setContentView(R.layout.activity_agenda);

        mPie = Pie.getPie(this);

        //Toolbar
        String titulo = getIntent().getStringExtra("titulo");
        // Falls back to the agenda string when the extra is missing or empty.
        if (Funciones.stringNullOrEmpty(titulo))
            toolbar = Toolbar.getToolbar(this, getResources().getString(R.string.agenda));
        else
            toolbar = Toolbar.getToolbar(this, titulo);

        recyclerView = findViewById(R.id.recycler_agenda);
        recyclerView.setLayoutManager(layout);

        recyclerTiposEvento = findViewById(R.id.recycler_tipos_agenda);
        cargando = findViewById(R.id.cargando);
        txtVacio = findViewById(R.id.txt_vacio);
        btnFecha = findViewById(R.id.btn_fecha);
        txtFechaSel = findViewById(R.id.txt_fecha_sel);
        btnEliminarFecha = findViewById(R.id.btn_borrar_fecha);

        txtFechaSel.setVisibility(View.GONE);
        btnEliminarFecha.setVisibility(View.GONE);

        cargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        txtVacio.setVisibility(View.GONE);

        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Obtener fecha actual
                Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);

                DatePickerDialog datePickerDialog = new DatePickerDialog(AgendaActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The day is set to 1 before year and month because Date rolls
                                // days that are out of range into the next month. With today on
                                // the 31st, setting a 30-day month first would move the date into
                                // the following month. setYear takes years since 1900. The time is
                                // zeroed so the formatted string ends in 00:00:00, which
                                // cargarEventos turns into the end of the same day.
                                Date date = new Date();
                                date.setDate(1);
                                date.setYear(year - 1900);
                                date.setMonth(monthOfYear);
                                date.setDate(dayOfMonth);
                                date.setHours(0);
                                date.setMinutes(0);
                                date.setSeconds(0);



                                cargando.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                fechaSel = Funciones.fechaToString(date);

                                // Shows only the text before the first space, that is, the date
                                // without its time.
                                txtFechaSel.setText(fechaSel.split(" ")[0]);
                                txtFechaSel.setVisibility(View.VISIBLE);
                                btnEliminarFecha.setVisibility(View.VISIBLE);

                                cargarEventos();
                            }


                        }
                        , mYear, mMonth, mDay);

                Date date = new Date();
                // Days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(date.getTime());
                datePickerDialog.show();
            }
        });

        btnEliminarFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargando.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                txtFechaSel.setVisibility(View.GONE);
                btnEliminarFecha.setVisibility(View.GONE);
                // An empty selection makes cargarEventos send fechaInicio again, with an empty end
                // bound.
                fechaSel = "";
                cargarEventos();
            }
        });

        idSeccion = getIntent().getIntExtra("idSeccion", 0);
        fechaInicio = getIntent().getStringExtra("fechaInicio");
        seccion = getIntent().getStringExtra("seccion");
        cargarEventos();
    }

    /**
     * Fetches on a worker thread, sending either fechaInicio with an empty end, or the picked
     * day's start and its 23:59:59 counterpart as the range. Each call captures fechaSel first,
     * and the reply is dropped if fechaSel has been reassigned in the meantime. This keeps an
     * older request that finishes late from overwriting a newer selection.
     */
    public void cargarEventos() {

        final String fechaPedida = fechaSel;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RespuestaSelectAllEventosApi respuesta;
                if (Funciones.stringNullOrEmpty(fechaPedida)) {
                    respuesta = WSRest.getEventosApi(idSeccion, fechaInicio, "");
                }else {
                   // Example: a start string ending in 00:00:00 gives an end with the same date
                   // ending in 23:59:59.
                   respuesta = WSRest.getEventosApi(idSeccion, fechaPedida, fechaPedida.replace("00:00:00", "23:59:59"));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (fechaPedida != fechaSel) {
                            return;
                        }
                        respuestaEventos = respuesta;

                        // If the response or its array is null, the list is left empty.
                        if (respuestaEventos != null && respuestaEventos.array != null) {
                            eventos = respuestaEventos.array;
                        } else {
                            eventos = new ArrayList<>();
                        }

                        // Must run after eventos is replaced, since the chips come from it; when
                        // the seccion extra is set, it also renders the list itself before the
                        // render below.
                        generaCategorias();

                        // Already on the UI thread, so runOnUiThread runs this at once rather than
                        // queuing it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                aplicarVistas();
                            }
                        });

                    }
                });

            }
        }).

                start();
    }

    /**
     * Shows the empty text when eventos is null or empty; otherwise it binds a new adapter over
     * the filtered events and shows the list. Each branch goes through runOnUiThread, which runs
     * at once when already on the UI thread, as it is for the shown callers.
     */
    public void aplicarVistas() {
        cargando.setVisibility(View.VISIBLE);

        if (eventos == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtVacio.setVisibility(View.VISIBLE);
                    cargando.setVisibility(View.GONE);
                }
            });

        } else if (eventos.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtVacio.setVisibility(View.VISIBLE);
                    cargando.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cargando.setVisibility(View.GONE);
                    adapter = new EventosAdapter(AgendaActivity.this, filtraContenidos(eventos));
                    // A fixed size, a cache of 20 item views and a high-quality drawing cache
                    // trade memory for smoother scrolling.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setItemViewCacheSize(20);
                    recyclerView.setDrawingCacheEnabled(true);
                    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    txtVacio.setVisibility(View.GONE);
                }
            });
        }
    }

    public void generaCategorias() {
        cargando.setVisibility(View.VISIBLE);

        if (Funciones.stringNullOrEmpty(seccion)){
            // The new chip row starts on "Todos", so the filter starts there too.
            categoriaSeleccionada = "";
            categorias = new ArrayList<>();
            categorias.add(getString(R.string.todos));

            for (int i = 0; i < eventos.size(); i++) {
                if (!Funciones.stringNullOrEmpty(eventos.get(i).subseccion)) {
                    boolean cogido = false;
                    for (int j = 0; j < categorias.size(); j++) {
                        if (eventos.get(i).subseccion.toUpperCase().equals(categorias.get(j).toUpperCase())) {
                            cogido = true;
                        }
                    }

                    if (!cogido) {
                        categorias.add(eventos.get(i).subseccion);
                    }

                }
            }

            if (categorias.size() == 0 || categorias.size() == 1) {
                recyclerTiposEvento.setVisibility(View.GONE);
            } else {
                CategoriaContenidoAdapter adapterCat = new CategoriaContenidoAdapter(this, categorias, new ListItemClickListener() {
                    @Override
                    public void onItemClick(View v, int idx) {
                        // Filters the events already loaded; no new request is made.
                        categoriaSeleccionada = categorias.get(idx);
                        aplicarVistas();
                    }
                });
                recyclerTiposEvento.setLayoutManager(layoutHorizontal);
                recyclerTiposEvento.setAdapter(adapterCat);
                recyclerTiposEvento.setVisibility(View.VISIBLE);
            }
        } else {
            categoriaSeleccionada = seccion;
            aplicarVistas();
        }

    }

    public ArrayList<Evento> filtraContenidos(ArrayList<Evento> eventos) {
        ArrayList<Evento> eventosCat = new ArrayList<>();

        for (int i = 0; i < eventos.size(); i++) {
            if (categoriaSeleccionada.equalsIgnoreCase(eventos.get(i).subseccion) || categoriaSeleccionada.equalsIgnoreCase("") || categoriaSeleccionada.equalsIgnoreCase(getString(R.string.todos))) {
                eventosCat.add(eventos.get(i));
            }
        }

        return eventosCat;
    }
}
