/*
 * Lists the citizen's registered pets and adds new ones through a dialog. cargaMascotas fetches by
 * the id in SplashActivity.ciudadano on a worker thread and, on the UI thread, shows either the
 * list or the empty text. It runs from onCreate and again after a successful add. Each tap on the
 * add button builds a new dialog from an inflated form. Its Accept button validates name, weight
 * and breed, parses the weight, then sends AnimalesAlta on a worker thread.
 */
package com.peltario.fuengirola.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.MascotasAdapter;
import com.peltario.fuengirola.funciones.FechaTextWatcher;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAnimalesAlta;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAnimalesListar;

public class MisMascotasActivity extends AppCompatActivity {

    /**
     * Created once with the activity as context and reused on every reload of the list.
     */
    private final RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private Toolbar toolbar;
    private Pie mPie;
    private ConstraintLayout cargando;
    private RecyclerView recycler;
    private TextView txtVacio;
    private Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_mascotas);
        this.mPie = Pie.getPie(this);
        this.toolbar = Toolbar.getToolbar(this, "Mis Mascotas");
        this.cargando = findViewById(R.id.constraint_cargando);
        this.txtVacio = findViewById(R.id.txt_vacio);
        this.recycler = findViewById(R.id.recycler_vehiculos);
        this.btnAdd = findViewById(R.id.btn_add);
        // The load starts before the add listener is attached. The button does not depend on the
        // load result.
        cargaMascotas();
        this.btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog and form view are built on each tap, so every form starts empty.
                final AlertDialog.Builder builder = new AlertDialog.Builder(MisMascotasActivity.this);
                final AlertDialog alertMascotAlta = builder.create();
                View view = MisMascotasActivity.this.getLayoutInflater().inflate(R.layout.alert_nueva_mascota, null);
                alertMascotAlta.setView(view);
                final EditText etNombre = view.findViewById(R.id.et_nombre);
                final EditText etRaza = view.findViewById(R.id.et_raza);
                final EditText etColor = view.findViewById(R.id.et_color);
                final EditText etChip = view.findViewById(R.id.et_chip);
                final EditText etPeso = view.findViewById(R.id.et_peso);
                final EditText etVacunacion = view.findViewById(R.id.et_vacunacion);
                // The watcher formats the vaccination date as it is typed. The text is sent as
                // shown in the field.
                etVacunacion.addTextChangedListener(new FechaTextWatcher());
                final Button btnAceptar = view.findViewById(R.id.btn_alert_aceptar);
                ((Button) view.findViewById(R.id.btn_alert_cancelar)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        alertMascotAlta.dismiss();
                    }
                });
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Accept is disabled at once so a double tap cannot send twice. Every path
                        // turns it back on: failed validation, failed parsing, and each branch of
                        // the response.
                        btnAceptar.setEnabled(false);
                        // Only name, weight and breed are required. Colour, chip and vaccination
                        // date can be sent empty.
                        if (Funciones.stringNullOrEmpty(etNombre.getText().toString()) || Funciones.stringNullOrEmpty(etPeso.getText().toString()) || Funciones.stringNullOrEmpty(etRaza.getText().toString())) {
                            Toast.makeText(MisMascotasActivity.this, MisMascotasActivity.this.getResources().getString(R.string.campos_obligatorios), 0).show();
                            btnAceptar.setEnabled(true);
                            return;
                        }
                        // Weight is parsed with Double.parseDouble after a decimal comma
                        // becomes a dot: "12,5" gives 12.5.
                        final double peso;
                        try {
                            peso = Double.parseDouble(etPeso.getText().toString().replace(',', '.'));
                        } catch (NumberFormatException e) {
                            // Text that still fails to parse, such as "abc" or "1.2.3", gets the
                            // same required-fields message and the dialog stays open.
                            Toast.makeText(MisMascotasActivity.this, MisMascotasActivity.this.getResources().getString(R.string.campos_obligatorios), 0).show();
                            btnAceptar.setEnabled(true);
                            return;
                        }
                        // peso is final so the worker can capture it. The other fields are read
                        // from their views inside the worker.
                        new Thread(new Runnable() {
                            public void run() {
                                // The citizen id comes from SplashActivity.ciudadano.
                                final RespuestaAnimalesAlta respuesta = WSRest.AnimalesAlta(MisMascotasActivity.this, etColor.getText().toString(), etVacunacion.getText().toString(), SplashActivity.ciudadano.getIdCiudadano(), etNombre.getText().toString(), etChip.getText().toString(), peso, etRaza.getText().toString());
                                MisMascotasActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The inner respuesta's message is shown as returned. Only
                                        // on an error code of "0" is the list reloaded and the
                                        // dialog closed.
                                        if (respuesta != null && respuesta.respuesta != null) {
                                            Toast.makeText(MisMascotasActivity.this, respuesta.respuesta.error_mensaje, 0).show();
                                            if ("0".equals(respuesta.respuesta.error)) {
                                                MisMascotasActivity.this.cargaMascotas();
                                                alertMascotAlta.dismiss();
                                            }
                                            // After a non-"0" code the dialog stays open with its
                                            // entries, and Accept is enabled for another try.
                                            btnAceptar.setEnabled(true);
                                            return;
                                        }
                                        // Reached when either the outer response or its inner
                                        // respuesta is null.
                                        Toast.makeText(MisMascotasActivity.this, MisMascotasActivity.this.getResources().getString(R.string.error_generico), 0).show();
                                        btnAceptar.setEnabled(true);
                                    }
                                });
                            }
                        }).start();
                    }
                });
                alertMascotAlta.show();
            }
        });
    }

    /**
     * Shows the overlay and fetches the pets on a worker thread. On the UI thread the overlay is
     * hidden first. Code "0" with pets fills the list; "0" with none shows the empty text; another
     * code shows the empty text and toasts the server message; a null response shows the empty
     * text and the generic error.
     */
    public void cargaMascotas() {
        this.cargando.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                final RespuestaAnimalesListar respuesta = WSRest.AnimalesListar(SplashActivity.ciudadano.getIdCiudadano());
                MisMascotasActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MisMascotasActivity.this.cargando.setVisibility(View.GONE);
                        if (respuesta != null) {
                            if (respuesta.respuesta.error.equals("0")) {
                                if (respuesta.animales.size() != 0) {
                                    MisMascotasActivity.this.txtVacio.setVisibility(View.GONE);
                                    MisMascotasActivity.this.recycler.setVisibility(View.VISIBLE);
                                    MascotasAdapter mascotasAdapter = new MascotasAdapter(MisMascotasActivity.this, respuesta.animales);
                                    MisMascotasActivity.this.recycler.setAdapter(mascotasAdapter);
                                    // A new adapter replaces any previous one on each reload. The
                                    // layout manager instance stays the same.
                                    MisMascotasActivity.this.recycler.setLayoutManager(MisMascotasActivity.this.layout);
                                    return;
                                }
                                MisMascotasActivity.this.txtVacio.setVisibility(View.VISIBLE);
                                MisMascotasActivity.this.recycler.setVisibility(View.GONE);
                                return;
                            }
                            MisMascotasActivity.this.txtVacio.setVisibility(View.VISIBLE);
                            MisMascotasActivity.this.recycler.setVisibility(View.GONE);
                            Toast.makeText(MisMascotasActivity.this, respuesta.respuesta.error_mensaje, 0).show();
                            return;
                        }
                        // Reached only when the fetch returned null.
                        MisMascotasActivity.this.txtVacio.setVisibility(View.VISIBLE);
                        MisMascotasActivity.this.recycler.setVisibility(View.GONE);
                        Toast.makeText(MisMascotasActivity.this, MisMascotasActivity.this.getResources().getString(R.string.error_generico), 0).show();
                    }
                });
            }
        }).start();
    }
}
