/*
 * Collects a document type, document number and birth date, checks them with the server through
 * isPadronValidoApi, and on a match opens RegistroActivity with the name, surnames and birth date
 * the server returned. The type is tracked as a numeric code in actTipoDocumentoValue. It is set
 * either by picking from the dropdown or, in onResume, from the text already shown in the field.
 * The request runs on a worker thread behind a loading overlay, and each of its outcomes hides the
 * overlay again on the UI thread.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.FechaTextWatcher;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIsPadronValidoApi;

public class CompruebaPadronActivity extends BaseActivity {

    private AutoCompleteTextView actTipoDocumento;
    private Button btnAceptar;
    private EditText etDocumento;
    private EditText etFechaNacimiento;
    private Button btnCancelar;
    // 0 = sin tipo, 2 = DNI, 3 = pasaporte, 4 = NIE
    private Integer actTipoDocumentoValue = 0;
    private ConstraintLayout cargando;

    @Override
    protected void onResume() {
        super.onResume();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(CompruebaPadronActivity.this,
            android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.tipos_documento_array));
        cargando.setVisibility(View.GONE);
        // Encaja la lista del Adapter con el desplegable
        actTipoDocumento.setAdapter(adapter);
        switch (actTipoDocumento.getText().toString()) {
            case "DNI":
                actTipoDocumentoValue = 2;
                break;
            case "Pasaporte":
            case "Passaport":
                actTipoDocumentoValue = 3;
                break;
            case "NIE":
                actTipoDocumentoValue = 4;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprueba_padron);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(CompruebaPadronActivity.this,
            android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.tipos_documento_array));

        actTipoDocumento = (AutoCompleteTextView) findViewById(R.id.et_tipo_documento);
        btnAceptar = (Button) findViewById(R.id.btn_aceptar);
        etDocumento = (EditText) findViewById(R.id.et_documento);
        etFechaNacimiento = (EditText) findViewById(R.id.et_fecha_nacimiento);
        btnCancelar = (Button) findViewById(R.id.btn_cancelar);
        cargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);

        etFechaNacimiento.addTextChangedListener(new FechaTextWatcher());

        cargando.setVisibility(View.GONE);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Encaja la lista del Adapter con el desplegable
        actTipoDocumento.setAdapter(adapter);
        // Hiding the cursor and opening the list on click make the field act as a picker rather
        // than free text.
        actTipoDocumento.setCursorVisible(false);
        actTipoDocumento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps list position to the type code: 0 gives 2, 1 gives 3 and 2 gives 4. Any
                // other position leaves the code unchanged.
                switch (i) {
                    case 0:
                        actTipoDocumentoValue = 2;
                        break;
                    case 1:
                        actTipoDocumentoValue = 3;
                        break;
                    case 2:
                        actTipoDocumentoValue = 4;
                        break;
                }
            }
        });

        actTipoDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actTipoDocumento.showDropDown();
                actTipoDocumento.requestFocus();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are required. An empty document, an empty date or type code 0
                // shows the fill-all-fields message instead of calling the server.
                if(!(Funciones.stringNullOrEmpty(etDocumento.getText().toString()) ||
                    actTipoDocumentoValue == 0 ||
                    Funciones.stringNullOrEmpty(etFechaNacimiento.getText().toString()))) {
                    cargando.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Whitespace is stripped from the document here and again in the
                            // extra, so "12 345 678" is sent as "12345678".
                            RespuestaIsPadronValidoApi respuestaPadron = WSRest.isPadronValidoApi(CompruebaPadronActivity.this,
                                    etDocumento.getText().toString().replaceAll("\\s+", ""), actTipoDocumentoValue,
                                    etFechaNacimiento.getText().toString());
                            if(respuestaPadron != null) {
                                // A match needs both a null error and resultado 1. The overlay is
                                // hidden on the UI thread, while the intent is built and started
                                // from the worker thread. This activity is not finished, so going
                                // back returns to the form.
                                if(respuestaPadron.error == null && respuestaPadron.resultado == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cargando.setVisibility(View.GONE);
                                        }
                                    });
                                    Intent intent = new Intent(CompruebaPadronActivity.this, RegistroActivity.class);
                                    intent.putExtra("tipoDocumento", actTipoDocumentoValue);
                                    intent.putExtra("documento", etDocumento.getText().toString().replaceAll("\\s+", ""));
                                    intent.putExtra("nombre", respuestaPadron.entidad.nombre);
                                    intent.putExtra("apellidos", respuestaPadron.entidad.apellidos);
                                    intent.putExtra("fechaNacimiento", respuestaPadron.entidad.fechaNacimiento);
                                    startActivity(intent);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cargando.setVisibility(View.GONE);
                                            // Falls back to the documento_no_en_padron string when
                                            // the server sends no message.
                                            if(!Funciones.stringNullOrEmpty(respuestaPadron.mensaje)) {
                                                Toast.makeText(CompruebaPadronActivity.this, respuestaPadron.mensaje, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(CompruebaPadronActivity.this,
                                                    getResources().getString(R.string.documento_no_en_padron), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            } else {
                                // A null response gets only the generic error, with no server text
                                // to show.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cargando.setVisibility(View.GONE);
                                        Toast.makeText(CompruebaPadronActivity.this,
                                                R.string.error_generico, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                } else {
                    Toast.makeText(CompruebaPadronActivity.this,
                        getResources().getString(R.string.rellenar_todos_los_campos_continuar),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
