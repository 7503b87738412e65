/*
 * Runs a sign-up screen where a person fills in personal data, picks values from dropdowns and
 * submits them to a registration web service. Dropdown clicks write codes into the selection
 * fields, `comprobarFormulario` checks those fields together with the typed text, and the accept
 * handler sends everything through `WSRest` on a worker thread. Each outcome returns to the UI
 * thread to show a message and unlock the screen. On success it opens `LoginActivity` with the
 * password and the new citizen id, then closes itself. `cargaPaises` fills the country picker in
 * the background with the "ES" entries first, and `backPermitido` with `gestionControles` lock the
 * screen while a request is in flight.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Pais;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInsertarCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaPaisesApi;

import java.util.ArrayList;

/**
 * The four selection fields below are set only by dropdown item clicks, never by typed text, so
 * validation checks them and not the text shown in the pickers.
 */
public class RegistroAnonimoActivity extends BaseActivity {

    private EditText etNombre;
    private EditText etApellidos;
    private AutoCompleteTextView actTipoDocumento;
    private AutoCompleteTextView actTipoCiudadano;

    private EditText etDocumento;
    private AutoCompleteTextView actPais;
    private EditText etCodigoPostal;
    private EditText etEmail;
    private EditText etEmailRepetir;
    private EditText etTelefono;
    private EditText etPass;
    private AutoCompleteTextView actSexo;
    private EditText etRepetirPass;
    private Button btnAceptar;
    private Button btnCancelar;
    private ConstraintLayout cargando;

    private CheckBox cbShowPassword;
    private CheckBox cbShowPassword2;
    private CheckBox cbPrivacidad;
    private CheckBox cbContrato;

    private TextView txtPrivacidad;
    private TextView txtContrato;

    private String documento;
    private int tipoDocumento;
    /**
     * Becomes false when a validated submission starts, and goes back to true in each of the three
     * response branches run on the UI thread.
     */
    private boolean backPermitido=true;


    /**
     * -1 means no document type has been picked yet, and validation rejects it. Dropdown positions
     * 0 to 3 map to codes 1 to 4.
     */
    private int actTipoDocumentoValue =-1;
    /**
     * Stays empty until a gender is picked, which makes validation fail.
     */
    private String actSexoValue="";
    /**
     * The citizen-type dropdown is hidden in onCreate, so this initial value is what gets
     * submitted and it keeps the non-empty check passing.
     */
    private String actTipoCiudadanoValue="TURISTA";
    /**
     * Holds codAlfanumerico2 of the picked Pais. It stays empty until the country list has loaded
     * and an entry is clicked, so submission is blocked until then.
     */
    private String actPaisValue = "";

    private static final int IMAGE_CAPTURE_CODE=1001;
    private static final int PERMISSION_CODE=1000;

    /**
     * A blocked back press is dropped with no feedback to the user.
     */
    @Override
    public void onBackPressed() {
        // Mientras se envía el registro no se permite volver atrás
        if(backPermitido)
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition( R.anim.fade_in_animation, R.anim.fade_out_animation );

        setContentView(R.layout.activity_registro_anonimo);


        //Obtenemos las referencias de los controles
        etNombre = (EditText) findViewById(R.id.edt_nombre);
        etApellidos = (EditText) findViewById(R.id.edt_apellidos);
        actTipoDocumento = (AutoCompleteTextView) findViewById(R.id.act_tipo_documento);
        actTipoCiudadano=(AutoCompleteTextView)findViewById(R.id.act_tipo_ciudadano);

        etDocumento = (EditText) findViewById(R.id.edt_documento);
        actPais = (AutoCompleteTextView) findViewById(R.id.act_pais);
        etCodigoPostal = (EditText) findViewById(R.id.edt_codigopostal);
        etEmail = (EditText) findViewById(R.id.edt_email);
        etEmailRepetir = (EditText) findViewById(R.id.edt_email_repetir);
        etTelefono = (EditText) findViewById(R.id.edt_telefono);
        etPass = (EditText) findViewById(R.id.edt_pass);
        actSexo = (AutoCompleteTextView) findViewById(R.id.act_sexo);
        etRepetirPass = (EditText) findViewById(R.id.edt_repetir_pass);
        cbShowPassword=(CheckBox)findViewById(R.id.cb_mostrar_pass);
        cbShowPassword2=(CheckBox)findViewById(R.id.cb_mostrar_pass2);
        btnAceptar = (Button) findViewById(R.id.btn_aceptar);
        btnCancelar = (Button) findViewById(R.id.btn_cancelar);
        cargando=(ConstraintLayout)findViewById(R.id.constraint_cargando);
        // The loading overlay stays hidden until a validated submission starts.
        cargando.setVisibility(View.GONE);

        cbPrivacidad=(CheckBox)findViewById(R.id.cb_privacidad);
        txtPrivacidad=(TextView)findViewById(R.id.link_privacidad);
        cbContrato=(CheckBox)findViewById(R.id.cb_contrato);
        txtContrato=(TextView) findViewById(R.id.link_contrato);

        // Hiding this picker leaves actTipoCiudadanoValue at its default for every submission.
        actTipoCiudadano.setVisibility(View.GONE);

        txtPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the downloaded mobile config there is no URL, so the tap does nothing
                // rather than calling getUrlPrivacidad on null.
                if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig == null) return;
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getUrlPrivacidad()));
                startActivity(intent);
            }
        });

        txtContrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the privacy link, here for the contract URL.
                if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig == null) return;
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getUrlContrato()));
                startActivity(intent);
            }
        });

        // The order of tipos_documento_array must match the positions handled in the switch below.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.tipos_documento_array));
        actTipoDocumento.setAdapter(adapter);
        // With the cursor hidden and the click listener below, the field acts as a picker rather
        // than a text box.
        actTipoDocumento.setCursorVisible(false);

        actTipoDocumento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping position 2 stores code 3 and shows the document field.
                // Position 0 stores code 1, clears the field and hides it, which matches the
                // validation rule that only code 1 may have an empty document.
                switch (position) {
                    case 0: // El primer tipo no necesita número de documento
                        actTipoDocumentoValue = 1;
                        etDocumento.setText("");
                        etDocumento.setVisibility(View.GONE);
                        break;
                    case 1:
                        actTipoDocumentoValue = 2;
                        etDocumento.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        actTipoDocumentoValue = 3;
                        etDocumento.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        actTipoDocumentoValue = 4;
                        etDocumento.setVisibility(View.VISIBLE);
                        break;
                    default:
                        actTipoDocumentoValue = -1;
                        etDocumento.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });
        // A plain tap opens the full list at once instead of waiting for typed text to filter it.
        actTipoDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actTipoDocumento.showDropDown();
                actTipoDocumento.requestFocus();
            }
        });



        // The load is asynchronous, so the country picker has no adapter until the response
        // arrives.
        cargaPaises();



                // When checked the password shows as plain text, and when unchecked it is masked
                // again.
                cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                    }
                });

        // Same toggle as above, applied to the repeat-password field.
        cbShowPassword2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etRepetirPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etRepetirPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs on the UI thread and shows its own messages, so nothing is
                // locked when it fails.
                if(comprobarFormulario()) {
                    // The screen is locked before the thread starts, and the disabled accept
                    // button means a second tap cannot start another request.
                    backPermitido=false;
                    cargando.setVisibility(View.VISIBLE);
                    gestionControles(false);
                    new Thread((new Runnable() {
                        @Override
                        public void run() {
                            // This network call runs off the main thread. The document number and
                            // password are trimmed, while name, surname, postal code, email and
                            // phone are sent as typed.
                            RespuestaInsertarCiudadanoApi respuestaInsertarCiudadano=WSRest.insertarCiudadanoSinPadronApi(RegistroAnonimoActivity.this, actTipoDocumentoValue, etDocumento.getText().toString().trim(), etNombre.getText().toString(),
                                    etApellidos.getText().toString(), etCodigoPostal.getText().toString(), etEmail.getText().toString(), etTelefono.getText().toString(), etPass.getText().toString().trim(), actPaisValue, actTipoCiudadanoValue, actSexoValue);


                            // There are three outcomes: a null response gives a generic error, a
                            // response without idCiudadano shows the server's message, and
                            // otherwise registration succeeded.
                            if (respuestaInsertarCiudadano != null){
                                if(respuestaInsertarCiudadano.idCiudadano != null) {

                                    // Toasts, view changes and starting activities must happen on
                                    // the UI thread, so each branch posts back with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(RegistroAnonimoActivity.this, R.string.registro_completado_con_exito, Toast.LENGTH_SHORT).show();
                                            backPermitido=true;
                                            cargando.setVisibility(View.GONE);
                                            gestionControles(true);
                                            // LoginActivity receives the trimmed password under
                                            // "pass" and the new id under "idCiudadano". finish()
                                            // then removes this screen from the back stack.
                                            Intent loginIntent = new Intent(RegistroAnonimoActivity.this, LoginActivity.class);
                                            loginIntent.putExtra("pass", etPass.getText().toString().trim());
                                            loginIntent.putExtra("idCiudadano", respuestaInsertarCiudadano.idCiudadano);
                                            startActivity(loginIntent);
                                            finish();
                                        }
                                    });
                                } else {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows error_mensaje from the response as the failure
                                            // text, then unlocks the form so the user can correct
                                            // it and retry.
                                            Toast.makeText(RegistroAnonimoActivity.this, respuestaInsertarCiudadano.error_mensaje, Toast.LENGTH_SHORT).show();
                                            backPermitido=true;
                                            cargando.setVisibility(View.GONE);
                                            gestionControles(true);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null response gets the app's generic error string,
                                        // since there is no server message to show.
                                        Toast.makeText(RegistroAnonimoActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                        backPermitido=true;
                                        cargando.setVisibility(View.GONE);
                                        gestionControles(true);
                                    }
                                });



                            }
                        }
                    })).start();

                }

            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving anything. Any field values are discarded with the
                // activity.
                finish();
            }
        });


        // The order of tipos_ciudadano_array must match the switch positions. Any position outside
        // 0 to 2 leaves the previous value.
        ArrayAdapter<String> adapterCiudadano = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.tipos_ciudadano_array));
        actTipoCiudadano.setAdapter(adapterCiudadano);
        actTipoCiudadano.setCursorVisible(false);

        actTipoCiudadano.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        actTipoCiudadanoValue = "Estudiante";
                        break;
                    case 1:
                        actTipoCiudadanoValue = "Trabajador";
                        break;
                    case 2:
                        actTipoCiudadanoValue = "Turista";
                        break;


                }
            }
        });
        actTipoCiudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actTipoCiudadano.showDropDown();
                actTipoCiudadano.requestFocus();
            }
        });



        // The order of generos_array must match the switch below. Positions 0 to 2 map to
        // MASCULINO, FEMENINO and NC, and any other position keeps the earlier value.
        ArrayAdapter<String> adapterSexo = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.generos_array));
        actSexo.setAdapter(adapterSexo);
        actSexo.setCursorVisible(false);

        actSexo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        actSexoValue = "MASCULINO";
                        break;
                    case 1:
                        actSexoValue = "FEMENINO";
                        break;
                    case 2:
                        actSexoValue = "NC";
                        break;


                }
            }
        });
        actSexo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actSexo.showDropDown();
                actSexo.requestFocus();
            }
        });

    }

    /**
     * Makes two passes over the list so that every "ES" entry comes first and the relative order
     * within each group is kept, e.g. [FR, ES, IT] becomes [ES, FR, IT]. Each Pais needs a
     * non-null codAlfanumerico2 because equals is called on it.
     */
    public ArrayList<Pais> espanaPrimero(ArrayList<Pais> paises){
        ArrayList<Pais> paisesOrdenados = new ArrayList<>();

        for(int i=0;i<paises.size();i++){
            if(paises.get(i).codAlfanumerico2.equals("ES")){
                paisesOrdenados.add(paises.get(i));
            }
        }

        for(int i=0;i<paises.size();i++){
            if(!paises.get(i).codAlfanumerico2.equals("ES")){
                paisesOrdenados.add(paises.get(i));
            }
        }

        return paisesOrdenados;
    }


    /**
     * Fetches the countries on a worker thread, then builds the adapter and listeners on the UI
     * thread. When the response carries an error nothing is set up, so the picker stays empty and
     * actPaisValue stays empty.
     */
    public void cargaPaises() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaPaisesApi respuestaPaisesApi = WSRest.getPaises();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null error field is taken as success. Only then is
                        // respuestaPaisesApi.paises read.
                        if (respuestaPaisesApi.error == null) {

                            // ArrayAdapter shows each Pais using its toString(), in the order
                            // returned by espanaPrimero.
                            ArrayAdapter<Pais> adapter = new ArrayAdapter<>(RegistroAnonimoActivity.this,
                                    android.R.layout.simple_list_item_1,
                                    espanaPrimero(respuestaPaisesApi.paises));

                            actPais.setAdapter(adapter);
                            actPais.setCursorVisible(false);

                            // The item listener is attached only after the list exists, so
                            // actPaisValue can only be set from a loaded country.
                            actPais.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Takes the clicked Pais from the filtered adapter, so the
                                    // position maps to the same Pais that was shown in the
                                    // dropdown.
                                    Pais paisClick = (Pais) actPais.getAdapter().getItem(position);
                                    actPaisValue = paisClick.codAlfanumerico2;
                                }
                            });

                            // Like the other pickers, a tap opens the whole country list right
                            // away.
                            actPais.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    actPais.showDropDown();
                                    actPais.requestFocus();
                                }
                            });


                        }
                    }
                });

            }
        }).start();
    }


    /**
     * Returns true only when every check passes. A single blank-field check comes first, then
     * specific checks in a fixed order, and each failure shows one toast and returns false at
     * once. The user therefore sees only the first problem, e.g. an email mismatch is reported
     * before a bad phone length.
     */
    public boolean comprobarFormulario() {


        // Since && binds tighter than ||, the last term reads as an empty document while the type
        // is not 1. For example, type 1 with an empty document passes, but type 2 with an empty
        // document fails.
        if (Funciones.stringNullOrEmpty(etNombre.getText().toString()) ||
                Funciones.stringNullOrEmpty(etApellidos.getText().toString()) ||
                Funciones.stringNullOrEmpty(actPaisValue) ||
                Funciones.stringNullOrEmpty(etCodigoPostal.getText().toString()) ||
                Funciones.stringNullOrEmpty(etEmail.getText().toString()) || Funciones.stringNullOrEmpty(etEmailRepetir.getText().toString()) ||
                Funciones.stringNullOrEmpty(etPass.getText().toString().trim()) || Funciones.stringNullOrEmpty(etRepetirPass.getText().toString()) ||
                Funciones.stringNullOrEmpty(actTipoCiudadanoValue) ||
                Funciones.stringNullOrEmpty(etTelefono.getText().toString())
                || Funciones.stringNullOrEmpty(actSexoValue) || actTipoDocumentoValue == -1 ||
                (Funciones.stringNullOrEmpty(etDocumento.getText().toString().trim()))&&actTipoDocumentoValue!=1)

        {

            Toast.makeText(this, getResources().getString(R.string.rellenar_todos_los_campos), Toast.LENGTH_SHORT).show();
            return false;

        } else {
            // This is an exact string comparison, so case and surrounding spaces count as
            // differences.
            if(!etEmail.getText().toString().equals(etEmailRepetir.getText().toString())){
                Funciones.toast(this,"Los e-mails no coinciden");
                return false;
            }



            // Counts the characters of the untrimmed text, so "12345" passes and "1234" or "12345
            // " fail. Digits are not checked here.
            if(etCodigoPostal.getText().toString().length() != 5){
                Funciones.toast(this,getResources().getString(R.string.codigo_postal_no_valido));
                return false;
            }

            // Exactly nine characters are required, counted on the untrimmed text.
            if(etTelefono.getText().toString().length() != 9){
                Funciones.toast(this,getResources().getString(R.string.telefono_no_valido));
                return false;
            }

            // The format check runs only after both emails are known to match, so checking the
            // first one covers both.
            if (!validarEmail(etEmail.getText().toString())) {
                Funciones.toast(this,getResources().getString(R.string.formato_mail_no_valido));
                return false;
            }

            // No toast is shown here on failure, so any message about the password comes from
            // Funciones.comprobarContrasena.
            if (!Funciones.comprobarContrasena(etPass.getText().toString().trim(), this)) {
                return false;
            }
            // Both passwords are trimmed before they are compared.
            if (!etPass.getText().toString().trim().equals(etRepetirPass.getText().toString().trim())) {
                Funciones.toast(this,getResources().getString(R.string.contrasenas_no_coinciden));
                return false;
            }

            // Both the privacy checkbox and the contract checkbox must be ticked, each with its own
            // message when it is not.
            if(!cbPrivacidad.isChecked()){
                Funciones.toast(this, getResources().getString(R.string.aceptar_politica_privacidad));
                return false;
            }

            // This check is reached only after the privacy checkbox has passed, so the contract
            // message appears alone.
            if(!cbContrato.isChecked()){
                Funciones.toast(this, getResources().getString(R.string.aceptar_contratacion));
                return false;
            }

            return true;
        }
    }

    private boolean validarEmail(String email) {
        // Uses Android's built-in email pattern, which must match the whole string rather than
        // part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Enables or disables the form in one call. The submit handler passes false before the
     * request, and each response branch passes true.
     */
    private void gestionControles(boolean estado) {
        etNombre.setEnabled(estado);
        etApellidos.setEnabled(estado);
        actTipoCiudadano.setEnabled(estado);
        actPais.setEnabled(estado);
        etEmail.setEnabled(estado);
        etPass.setEnabled(estado);
        etRepetirPass.setEnabled(estado);
        cbShowPassword.setEnabled(estado);
        cbShowPassword2.setEnabled(estado);
        btnAceptar.setEnabled(estado);
        btnCancelar.setEnabled(estado);
        actSexo.setEnabled(estado);
        actTipoDocumento.setEnabled(estado);
        etDocumento.setEnabled(estado);

    }
}
