/*
 * Lists the user's saved payment cards and lets them add a card through an inline form. onCreate
 * binds the views, adds formatting watchers to the card number and expiry fields, wires the
 * contract link, the add button and a first confirm listener, then calls cargaFormasPago.
 * cargaFormasPago fetches the cards on a worker thread into the shared field respuestaFormasPago
 * and, on the UI thread, shows either the list or the empty text. The add button reads that field
 * to cap cards at three and calls mostrarAlert, whose confirm handler sends the card and calls
 * cargaFormasPago again after a successful add.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.FormasPagoAdapter;
import com.peltario.fuengirola.funciones.FechaTarjetaTextWatcher;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.TarjetaCreditoTextWatcher;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaTarjetasPagoToken;

public class MisFormasPagoActivity extends AppCompatActivity {

    /**
     * Created once when the field is set up, with the activity as context, and reused every time a
     * non-empty card list is shown.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private Toolbar toolbar;
    private Pie mPie;
    private Button btnAdd, btnCancelar, btnConfirmar;
    /**
     * Latest card list response. It is written on the worker thread in cargaFormasPago and read on
     * the UI thread by the add button and the result handler. While it is null (before the first
     * load ends, or when the call returned null), tapping the add button does nothing.
     */
    private RespuestaTarjetasPagoToken respuestaFormasPago;
    private RecyclerView recyclerView;
    private ConstraintLayout cargando, constraintTarjeta ;
    private TextView txtVacio, txtContrato;
    private EditText etNumTarjeta, etVenvimiento, etCvv;
    private CheckBox cbContrato;

    /**
     * Only calls super, so returning to the screen does not reload the cards. They load in
     * onCreate and again after each successful add.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_formas_pago);
        this.mPie = Pie.getPie(this);
        this.toolbar = Toolbar.getToolbar(this, getResources().getString(R.string.mis_metodos_pago));
        this.btnAdd = findViewById(R.id.btn_add);
        this.txtVacio = findViewById(R.id.txt_vacio);
        this.recyclerView = findViewById(R.id.recycler_formas_pago);
        this.cargando = findViewById(R.id.constraint_cargando);
        this.etNumTarjeta = findViewById(R.id.et_numero_tarjeta);
        this.etVenvimiento = findViewById(R.id.et_vencimiento);
        this.etCvv = findViewById(R.id.et_cvv);
        this.cbContrato = findViewById(R.id.cb_contrato);
        this.txtContrato = findViewById(R.id.link_contrato);
        this.btnCancelar = findViewById(R.id.btn_cancelar);
        this.btnConfirmar = findViewById(R.id.btn_confirmar);
        this.constraintTarjeta = findViewById(R.id.constraint_tarjeta);
        // The watchers format the text as it is typed. The confirm handlers strip spaces from the
        // number and slashes from the expiry before sending.
        this.etVenvimiento.addTextChangedListener(new FechaTarjetaTextWatcher());
        this.etNumTarjeta.addTextChangedListener(new TarjetaCreditoTextWatcher());
        // The form and the loading overlay start hidden. The form appears only through
        // mostrarAlert.
        this.constraintTarjeta.setVisibility(View.GONE);
        this.cargando.setVisibility(View.GONE);
        this.txtContrato.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the mobile config has not been loaded, the tap is ignored. Otherwise the
                // tokenization terms URL opens with an ACTION_VIEW intent.
                if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig == null) return;
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getUrlCondicionesTokenizacion()));
                MisFormasPagoActivity.this.startActivity(i);
            }
        });
        this.btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MisFormasPagoActivity.this.respuestaFormasPago != null) {
                    // Limit of three cards: with 2 saved the form opens, with 3 a toast is shown
                    // instead.
                    if (MisFormasPagoActivity.this.respuestaFormasPago.tarjetas.size() < 3) {
                        MisFormasPagoActivity.this.mostrarAlert();
                    } else {
                        Toast.makeText(MisFormasPagoActivity.this, "No puedes añadir más de tres tarjetas", 0).show();
                    }
                }
            }
        });
        // First confirm listener, in force until mostrarAlert replaces it. It checks that the
        // three fields are filled and that the number has 16 digits, but not the contract
        // checkbox.
        this.btnConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Funciones.stringNullOrEmpty(MisFormasPagoActivity.this.etNumTarjeta.getText().toString()) || Funciones.stringNullOrEmpty(MisFormasPagoActivity.this.etVenvimiento.getText().toString()) || Funciones.stringNullOrEmpty(MisFormasPagoActivity.this.etCvv.getText().toString())) {
                    Toast.makeText(MisFormasPagoActivity.this, MisFormasPagoActivity.this.getResources().getString(R.string.rellena_todos_los_campos), 0).show();
                } else if (MisFormasPagoActivity.this.etNumTarjeta.getText().toString().replace(" ", "").length() != 16) {
                    Toast.makeText(MisFormasPagoActivity.this, "El numero de tarjeta no es correcto", 0).show();
                } else {
                    MisFormasPagoActivity.this.cargando.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        public void run() {
                            // Runs the network call off the UI thread. The number goes without
                            // spaces, the expiry without its slash ("12/27" becomes "1227"), and
                            // the CVV as typed.
                            final RespuestaGenericaApi r = WSRest.addTarjeta(MisFormasPagoActivity.this, MisFormasPagoActivity.this.etNumTarjeta.getText().toString().replace(" ", ""), MisFormasPagoActivity.this.etVenvimiento.getText().toString().replace("/", ""), MisFormasPagoActivity.this.etCvv.getText().toString());
                            // View changes must happen on the UI thread, so the result is handled
                            // there.
                            MisFormasPagoActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    MisFormasPagoActivity.this.cargando.setVisibility(View.GONE);
                                    RespuestaGenericaApi respuestaGenericaApi = r;
                                    if (respuestaGenericaApi != null) {
                                        // An error code of "0" means the card was added. Any other
                                        // code shows the server's message and leaves the form
                                        // open.
                                        if (respuestaGenericaApi.error.equals("0")) {
                                            // Reloads the list so that respuestaFormasPago, and
                                            // the three-card check that reads it, include the new
                                            // card.
                                            MisFormasPagoActivity.this.cargaFormasPago();
                                            Toast.makeText(MisFormasPagoActivity.this, "Tarjeta añadida correctamente", 0).show();
                                            MisFormasPagoActivity.this.constraintTarjeta.setVisibility(View.GONE);
                                        } else {
                                            Toast.makeText(MisFormasPagoActivity.this, r.error_mensaje, 0).show();
                                        }
                                    } else {
                                        Toast.makeText(MisFormasPagoActivity.this, MisFormasPagoActivity.this.getResources().getString(R.string.error_generico), 0).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        // First load of the cards. Until it completes, the add button does nothing.
        cargaFormasPago();
    }

    /**
     * Shows the form. It also replaces the confirm and cancel
     * listeners, so from here on confirming needs the contract accepted.
     */
    public void mostrarAlert() {
        // Each call shows the form again and attaches new listeners, replacing any set earlier on
        // these buttons.
        this.constraintTarjeta.setVisibility(View.VISIBLE);
        this.btnConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Funciones.stringNullOrEmpty(MisFormasPagoActivity.this.etNumTarjeta.getText().toString()) || Funciones.stringNullOrEmpty(MisFormasPagoActivity.this.etVenvimiento.getText().toString()) || Funciones.stringNullOrEmpty(MisFormasPagoActivity.this.etCvv.getText().toString())) {
                    Toast.makeText(MisFormasPagoActivity.this, MisFormasPagoActivity.this.getResources().getString(R.string.rellena_todos_los_campos), 0).show();
                } else if (!MisFormasPagoActivity.this.cbContrato.isChecked()) {
                    Toast.makeText(MisFormasPagoActivity.this, MisFormasPagoActivity.this.getResources().getString(R.string.aceptar_contratacion), 0).show();
                } else if (MisFormasPagoActivity.this.etNumTarjeta.getText().toString().replace(" ", "").length() != 16) {
                    Toast.makeText(MisFormasPagoActivity.this, "El numero de tarjeta no es correcto", 0).show();
                } else {
                    // Confirm and cancel are disabled and dimmed while the request runs, so the
                    // form cannot be sent twice or closed mid-request. The UI callback restores
                    // both whatever the result.
                    MisFormasPagoActivity.this.btnConfirmar.setEnabled(false);
                    MisFormasPagoActivity.this.btnConfirmar.setAlpha(0.4f);
                    MisFormasPagoActivity.this.btnCancelar.setEnabled(false);
                    MisFormasPagoActivity.this.btnCancelar.setAlpha(0.4f);
                    MisFormasPagoActivity.this.cargando.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        public void run() {
                            final RespuestaGenericaApi r = WSRest.addTarjeta(MisFormasPagoActivity.this, MisFormasPagoActivity.this.etNumTarjeta.getText().toString().replace(" ", ""), MisFormasPagoActivity.this.etVenvimiento.getText().toString().replace("/", ""), MisFormasPagoActivity.this.etCvv.getText().toString());
                            MisFormasPagoActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    MisFormasPagoActivity.this.btnConfirmar.setEnabled(true);
                                    MisFormasPagoActivity.this.btnConfirmar.setAlpha(1.0f);
                                    MisFormasPagoActivity.this.btnCancelar.setEnabled(true);
                                    MisFormasPagoActivity.this.btnCancelar.setAlpha(1.0f);
                                    MisFormasPagoActivity.this.cargando.setVisibility(View.GONE);
                                    RespuestaGenericaApi respuestaGenericaApi = r;
                                    if (respuestaGenericaApi != null) {
                                        if (respuestaGenericaApi.error.equals("0")) {
                                            // Fields are cleared only on success. After a failure
                                            // the entries stay so they can be corrected.
                                            MisFormasPagoActivity.this.etNumTarjeta.setText("");
                                            MisFormasPagoActivity.this.etVenvimiento.setText("");
                                            MisFormasPagoActivity.this.etCvv.setText("");
                                            MisFormasPagoActivity.this.constraintTarjeta.setVisibility(View.GONE);
                                            MisFormasPagoActivity.this.cargaFormasPago();
                                            Toast.makeText(MisFormasPagoActivity.this, "Tarjeta añadida correctamente", 0).show();
                                            MisFormasPagoActivity.this.constraintTarjeta.setVisibility(View.GONE);
                                        } else {
                                            Toast.makeText(MisFormasPagoActivity.this, r.error_mensaje, 0).show();
                                        }
                                    } else {
                                        Toast.makeText(MisFormasPagoActivity.this, MisFormasPagoActivity.this.getResources().getString(R.string.error_generico), 0).show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        // Cancel clears the three text fields and hides the form. The contract checkbox keeps its
        // state.
        this.btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MisFormasPagoActivity.this.etNumTarjeta.setText("");
                MisFormasPagoActivity.this.etVenvimiento.setText("");
                MisFormasPagoActivity.this.etCvv.setText("");
                MisFormasPagoActivity.this.constraintTarjeta.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the overlay and fetches the cards on a worker thread. On the UI thread: code "0" with
     * cards fills the list; code "0" with no cards shows the empty text; another code toasts the
     * server message and shows the empty text; a null response toasts the generic error and shows
     * the empty text.
     */
    public void cargaFormasPago() {
        this.cargando.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                // The shared field is assigned on the worker thread before the UI callback is
                // posted, so the callback reads the new value.
                MisFormasPagoActivity.this.respuestaFormasPago = WSRest.tarjetasPagoToken();
                MisFormasPagoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        MisFormasPagoActivity.this.cargando.setVisibility(View.GONE);
                        if (MisFormasPagoActivity.this.respuestaFormasPago != null) {
                            if (MisFormasPagoActivity.this.respuestaFormasPago.respuesta.error.equals("0")) {
                                if (MisFormasPagoActivity.this.respuestaFormasPago.tarjetas.size() != 0) {
                                    FormasPagoAdapter formasPagoAdapter = new FormasPagoAdapter(MisFormasPagoActivity.this, MisFormasPagoActivity.this.respuestaFormasPago.tarjetas );
                                    // The same layout manager instance is set on every reload, and
                                    // a new adapter replaces the old one.
                                    MisFormasPagoActivity.this.recyclerView.setLayoutManager(MisFormasPagoActivity.this.layout);
                                    MisFormasPagoActivity.this.recyclerView.setAdapter(formasPagoAdapter);
                                    MisFormasPagoActivity.this.recyclerView.setVisibility(View.VISIBLE);
                                    MisFormasPagoActivity.this.txtVacio.setVisibility(View.GONE);
                                } else {
                                    MisFormasPagoActivity.this.txtVacio.setVisibility(View.VISIBLE);
                                    MisFormasPagoActivity.this.recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(MisFormasPagoActivity.this, MisFormasPagoActivity.this.respuestaFormasPago.respuesta.error_mensaje, 0).show();
                                MisFormasPagoActivity.this.txtVacio.setVisibility(View.VISIBLE);
                                MisFormasPagoActivity.this.recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(MisFormasPagoActivity.this, MisFormasPagoActivity.this.getResources().getString(R.string.error_generico), 0).show();
                            MisFormasPagoActivity.this.txtVacio.setVisibility(View.VISIBLE);
                            MisFormasPagoActivity.this.recyclerView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }
}
