/*
 * Runs a registration screen: it collects personal data, an optional guardian block and a photo,
 * then submits everything to the web service. Intent extras can pre-fill and lock name, surnames
 * and birth date. The country list loads on a background thread, with Spain moved to the top. The
 * photo is uploaded on its own as soon as it is taken or picked, and the server's image name is
 * stored for the final request. The accept button validates with comprobarFormulario, sends the
 * request on a worker thread and blocks back navigation until the reply arrives. On success it
 * opens LoginActivity with the new citizen id and closes.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.funciones.Funciones.bitmapToString;
import static com.peltario.fuengirola.funciones.Funciones.stringNullOrEmpty;
import static com.peltario.fuengirola.funciones.Funciones.toast;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltario.fuengirola.Fragments.DatePickerFragment;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.FechaTextWatcher;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Pais;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInsertarCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInsertarImagenApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaPaisesApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class RegistroActivity extends BaseActivity {

    /**
     * Plain form inputs; their text is read directly when validating and when building the
     * registration request.
     */
    private EditText etNombre, etApellidos, etFechaNacimiento, etDireccion, etCiudad, etCodigoPostal, etEmail, etEmailRepetir, etTelefono, etPass, etRepetirPass;
    private EditText etNombreTutor, etApellidosTutor, etFechaNacimientoTutor, etDocumentoTutor;
    /**
     * Dropdown fields whose display text is not sent. The chosen item is translated into the
     * companion value fields below.
     */
    private AutoCompleteTextView actSexo, actPais, actTipoTutor, actTipoDocumentoTutor;
    /**
     * An empty string means nothing has been picked yet, and comprobarFormulario rejects the form
     * while either value is still empty.
     */
    private String actSexoValue = "", actPaisValue = "";
    /**
     * -1 means no guardian type has been chosen. The item listener sets 1 for no guardian, or 2 or
     * 3 for the two guardian variants that show and require the guardian block.
     */
    private int actTipoTutorValue = -1;
    /**
     * -1 until a document type is picked. The DNI, Pasaporte and NIE entries map to 2, 3 and 4.
     */
    private int actTipoDocumentoTutorValue = -1;
    private Button btnAddFoto, btnSelImagen, btnAceptar, btnCancelar;
    private ConstraintLayout cargando, cargandoFoto;
    private ImageView imgFoto;
    private Bitmap bitmapFoto;
    private CheckBox cbShowPassword, cbShowPassword2;
    private CheckBox cbPrivacidad, cbContrato;
    private TextView txtPrivacidad, txtContrato;
    private ConstraintLayout constraintTutor;
    /**
     * Set to false while the registration request is running, so onBackPressed ignores the back
     * key. It is set back to true in every outcome of that request.
     */
    private boolean backPermitido = true;

    /**
     * Filled from the launching intent in onCreate and sent unchanged in the registration call.
     * tipoDocumento falls back to -1 when the extra is absent.
     */
    private int tipoDocumento;
    private String documento, nombre, apellidos, fechaNacimiento;

    /**
     * Image name returned by the upload service. It stays empty until an upload succeeds, and the
     * form check refuses to submit while it is empty.
     */
    private String nombreImagen = "";

    /**
     * Minimum age in whole years used by validarEdad. It is also put into the under-age toast
     * text.
     */
    private int anosMayoria = 14;

    @Override
    public void onBackPressed() {
        // The back key is swallowed while a submission is in flight, so the activity cannot finish
        // before its background reply runs UI code.
        if(backPermitido)
            super.onBackPressed();
    }

    /**
     * Computes whole years between the given year, month (1-12) and day and today. Period.between
     * counts only completed years, so a birthday one day short of the fourteenth gives 13.
     * LocalDate.of throws on an impossible date.
     */
    public int getAge(int a,int m,int d){


        LocalDate today = LocalDate.now();          //Today's date
        LocalDate birthday = LocalDate.of (a, m, d); //Birth date

        Period p = Period.between (birthday, today);


        return p.getYears();
    }

    /**
     * Approximates age by turning the millisecond difference into whole days and dividing by 365
     * with integer division. For example, 5114 days gives 14 and passes when anosMayoria is 14,
     * while 5109 days gives 13 and fails. Any exception, such as a null date, yields false.
     */
    public boolean validarEdad(Date fechaNac, Date fechaHoy){

        try{
            long diff = fechaHoy.getTime() - fechaNac.getTime();

            // Milliseconds are divided down to days. The result is cast to int and truncated, so a
            // partial day is dropped.
            int diasAbsolutos = (int) (diff / 1000 / 60 / 60 / 24);
            int anos = diasAbsolutos / 365;

            if(anos >= anosMayoria)
                return true;
            else
                return false;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default transition with fade animations on entry.
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);

        setContentView(R.layout.activity_registro);

        // These extras come from the launching screen. Any that are absent stay null, and the null
        // check below treats that the same as an empty value.
        tipoDocumento = getIntent().getIntExtra("tipoDocumento", -1);
        documento = getIntent().getStringExtra("documento");
        nombre = getIntent().getStringExtra("nombre");
        apellidos = getIntent().getStringExtra("apellidos");
        fechaNacimiento = getIntent().getStringExtra("fechaNacimiento");

        etNombre = findViewById(R.id.edt_nombre);
        etApellidos = findViewById(R.id.edt_apellidos);
        etFechaNacimiento = findViewById(R.id.edt_fecha_nacimiento);
        actSexo = findViewById(R.id.act_sexo);
        actPais = findViewById(R.id.act_pais);
        etDireccion = findViewById(R.id.edt_direccion);
        etCiudad = findViewById(R.id.edt_ciudad);
        etCodigoPostal = findViewById(R.id.edt_codigopostal);
        etEmail = findViewById(R.id.edt_email);
        etEmailRepetir = findViewById(R.id.edt_email_repetir);
        etTelefono = findViewById(R.id.edt_telefono);
        btnAddFoto = findViewById(R.id.btn_anadir_foto);
        btnSelImagen = findViewById(R.id.btn_seleccionar_imagen);
        imgFoto = findViewById(R.id.img_foto);
        etPass = findViewById(R.id.edt_pass);
        etRepetirPass = findViewById(R.id.edt_repetir_pass);
        cbShowPassword = findViewById(R.id.cb_mostrar_pass);
        cbShowPassword2 = findViewById(R.id.cb_mostrar_pass2);
        btnAceptar = findViewById(R.id.btn_aceptar);
        btnCancelar = findViewById(R.id.btn_cancelar);
        cargando = findViewById(R.id.constraint_cargando);
        // Both loading overlays start hidden. They are shown only while the registration request
        // or the photo upload is running.
        cargando.setVisibility(View.GONE);
        cargandoFoto = findViewById(R.id.constraint_cargando_foto);
        cargandoFoto.setVisibility(View.GONE);
        cbPrivacidad = findViewById(R.id.cb_privacidad);
        txtPrivacidad = findViewById(R.id.link_privacidad);
        cbContrato = findViewById(R.id.cb_contrato);
        txtContrato = findViewById(R.id.link_contrato);
        constraintTutor = findViewById(R.id.constraint_tutor);
        etNombreTutor = findViewById(R.id.edt_nombre_tutor);
        etApellidosTutor = findViewById(R.id.edt_apellidos_tutor);
        etFechaNacimientoTutor = findViewById(R.id.edt_fecha_nacimiento_tutor);
        actTipoTutor = findViewById(R.id.act_tipo_tutor);
        actTipoDocumentoTutor = findViewById(R.id.act_tipo_documento_tutor);
        etDocumentoTutor = findViewById(R.id.edt_documento_tutor);

        // The guardian block stays hidden until a guardian type that needs it is picked in
        // actTipoTutor.
        constraintTutor.setVisibility(View.GONE);

        // A value supplied by the caller is shown and locked so the user cannot change it.
        // Otherwise the field starts empty and editable. The same rule is applied to surnames and
        // birth date below.
        if(!stringNullOrEmpty(nombre)){
            etNombre.setText(nombre);
            etNombre.setEnabled(false);
        }else{
            etNombre.setText("");
            etNombre.setEnabled(true);
        }

        if(!stringNullOrEmpty(apellidos)){
            etApellidos.setText(apellidos);
            etApellidos.setEnabled(false);
        }else{
            etApellidos.setText("");
            etApellidos.setEnabled(true);
        }

        if(!stringNullOrEmpty(fechaNacimiento)){
            etFechaNacimiento.setText(fechaNacimiento);
            etFechaNacimiento.setEnabled(false);
        }
        else{
            etFechaNacimiento.setText("");
            etFechaNacimiento.setEnabled(true);
        }

        txtPrivacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global mobile config may not be loaded. In that case the tap does nothing
                // instead of opening a URL built from it.
                if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig == null) return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getUrlPrivacidad()));
                startActivity(intent);
            }
        });

        txtContrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig == null) return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getUrlContrato()));
                startActivity(intent);
            }
        });

        // INVISIBLE rather than GONE keeps the photo's space in the layout until a picture is
        // shown.
        imgFoto.setVisibility(View.INVISIBLE);

        // Starts the asynchronous country load. The country dropdown has no adapter until the
        // reply arrives on the UI thread.
        cargaPaises();

        // Toggles between plain and masked display of the password.
        // HideReturnsTransformationMethod shows the text as typed.
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        cbShowPassword2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    etRepetirPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    etRepetirPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        btnAddFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(image_uri != null)
                    image_uri = null;

                // Asks for camera and storage permission together when either one is missing. The
                // capture itself is then launched from onRequestPermissionsResult under
                // PERMISSION_CODE, and only if the first result, the camera, was granted.
                if(checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(permissions, PERMISSION_CODE);
                }else{
                    // The capture intent has no output URI, so the result comes back as a small
                    // bitmap in the "data" extra, which onActivityResult reads for TAKE_PICTURE.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, TAKE_PICTURE);
                }
            }
        });

        btnSelImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(image_uri != null)
                    image_uri = null;

                // From API 33 on, gallery access uses READ_MEDIA_IMAGES. Older versions need
                // READ_EXTERNAL_STORAGE. Both paths share PERMISSION_CODE_2, so the permission
                // callback opens the same picker.
                if(Build.VERSION.SDK_INT >= 33) {

                    if (checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED) {
                        String[] permissions = {android.Manifest.permission.READ_MEDIA_IMAGES};
                        requestPermissions(permissions, PERMISSION_CODE_2);
                    } else {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                        pickPhoto.setType("image/*");
                        startActivityForResult(pickPhoto, PICK_IMAGE);
                    }
                }
                else{
                    if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(permissions, PERMISSION_CODE_2);
                    } else {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                        pickPhoto.setType("image/*");
                        startActivityForResult(pickPhoto, PICK_IMAGE);
                    }
                }
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless every check passes. comprobarFormulario shows its own
                // toast on failure.
                if(comprobarFormulario()){
                    // The screen is locked before the thread starts: back is blocked, the overlay
                    // is shown and the inputs are disabled. Every branch below undoes all three on
                    // the UI thread.
                    backPermitido = false;
                    cargando.setVisibility(View.VISIBLE);
                    gestionControles(false);

                    (new Thread(new Runnable() {
                        @Override
                        public void run() {

                            final RespuestaInsertarCiudadanoApi respuestaInsertarCiudadano;

                            // Value 1 is the no-guardian choice and uses the shorter call. Values
                            // 2 and 3 send the guardian fields as well.
                            if(actTipoTutorValue == 1)
                            {
                                respuestaInsertarCiudadano = WSRest.insertarCiudadanoApi(
                                        RegistroActivity.this,
                                        tipoDocumento,
                                        etNombre.getText().toString(),
                                        etApellidos.getText().toString(),
                                        documento,
                                        etFechaNacimiento.getText().toString() + " 00:00:00",
                                        actPaisValue,
                                        etCodigoPostal.getText().toString(),
                                        nombreImagen,
                                        etEmail.getText().toString(),
                                        etDireccion.getText().toString(),
                                        etTelefono.getText().toString(),
                                        actSexoValue,
                                        etPass.getText().toString().replaceAll("\\s+", ""),
                                        etCiudad.getText().toString());
                            }
                            else {
                                respuestaInsertarCiudadano = WSRest.insertarCiudadanoConTutorApi(
                                        RegistroActivity.this,
                                        tipoDocumento,
                                        etNombre.getText().toString(),
                                        etApellidos.getText().toString(),
                                        documento,
                                        etFechaNacimiento.getText().toString() + " 00:00:00",
                                        actPaisValue,
                                        etCodigoPostal.getText().toString(),
                                        nombreImagen,
                                        etEmail.getText().toString(),
                                        etDireccion.getText().toString(),
                                        etTelefono.getText().toString(),
                                        actSexoValue,
                                        etPass.getText().toString().replaceAll("\\s+", ""),
                                        etCiudad.getText().toString(),
                                        actTipoTutorValue,
                                        etNombreTutor.getText().toString(),
                                        etApellidosTutor.getText().toString(),
                                        etFechaNacimientoTutor.getText().toString() + " 00:00:00",
                                        actTipoDocumentoTutorValue,
                                        etDocumentoTutor.getText().toString().trim());
                            }

                            // A null reply is treated as a generic failure. A reply without
                            // idCiudadano shows the server's error message. Only a reply with an
                            // id counts as success.
                            if (respuestaInsertarCiudadano != null) {
                                if (respuestaInsertarCiudadano.idCiudadano != null) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(RegistroActivity.this, getResources().getString(R.string.registro_completado_con_exito), Toast.LENGTH_SHORT).show();
                                            backPermitido = true;
                                            cargando.setVisibility(View.GONE);
                                            gestionControles(true);

                                            Intent in = new Intent(RegistroActivity.this, LoginActivity.class);
                                            // LoginActivity receives the whitespace-stripped
                                            // password and the new citizen id. This activity
                                            // finishes so back does not return to the completed
                                            // form.
                                            in.putExtra("pass", etPass.getText().toString().replaceAll("\\s+", ""));
                                            in.putExtra("idCiudadano", respuestaInsertarCiudadano.idCiudadano);
                                            startActivity(in);
                                            finish();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(RegistroActivity.this, respuestaInsertarCiudadano.error_mensaje, Toast.LENGTH_SHORT).show();
                                            backPermitido = true;
                                            cargando.setVisibility(View.GONE);
                                            gestionControles(true);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegistroActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                                        backPermitido = true;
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
            public void onClick(View v) {
                finish();
            }
        });

        // Both birth-date fields get their own FechaTextWatcher instance.
        etFechaNacimiento.addTextChangedListener(new FechaTextWatcher());

        etFechaNacimientoTutor.addTextChangedListener(new FechaTextWatcher());

        // The item positions map to fixed codes in the listener below, so the order of
        // generos_array must match positions 0, 1 and 2.
        ArrayAdapter<String> adapterGenero = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.generos_array));
        actSexo.setAdapter(adapterGenero);
        // With the cursor hidden and a tap opening the list, the field behaves like a selector and
        // not like free text.
        actSexo.setCursorVisible(false);
        actSexo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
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
            public void onClick(View v) {
                actSexo.showDropDown();
                actSexo.requestFocus();
            }
        });

        ArrayAdapter<String> adapterTipoDocumento = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.tipos_documento_array));
        actTipoDocumentoTutor.setAdapter(adapterTipoDocumento);
        actTipoDocumentoTutor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The document type is chosen by the shown text, not by position, so the array
                // entries must read exactly "DNI", "Pasaporte" or "NIE". Any other text leaves the
                // previous value.
                switch (actTipoDocumentoTutor.getText().toString()){
                    case "DNI":
                        actTipoDocumentoTutorValue = 2;
                        break;
                    case "Pasaporte":
                        actTipoDocumentoTutorValue = 3;
                        break;
                    case "NIE":
                        actTipoDocumentoTutorValue = 4;
                        break;
                }
            }
        });
        actTipoDocumentoTutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actTipoDocumentoTutor.showDropDown();
                actTipoDocumentoTutor.requestFocus();
            }
        });

        ArrayAdapter<String> adapterTipoTutor = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.tipos_tutor_array));
        actTipoTutor.setAdapter(adapterTipoTutor);
        actTipoTutor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the no-guardian entry: it sets 1 and hides the guardian block.
                // Positions 1 and 3 show the block and set 2 and 3, which makes the guardian
                // fields required in comprobarFormulario.
                switch (position){
                    case 1:
                        constraintTutor.setVisibility(View.VISIBLE);
                        actTipoTutorValue = 2;
                        break;
                    case 3:
                        constraintTutor.setVisibility(View.VISIBLE);
                        actTipoTutorValue = 3;
                        break;
                    case 0:
                        actTipoTutorValue = 1;
                        constraintTutor.setVisibility(View.GONE);
                        break;
                }
            }
        });
        actTipoTutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actTipoTutor.showDropDown();
                actTipoTutor.requestFocus();
            }
        });
    }

    /**
     * Uploads the photo on a worker thread and blocks submission meanwhile by disabling and
     * dimming the accept button. The reply is handled on the UI thread, where nombreImagen is set
     * only when the upload counts as successful.
     */
    public void subeImagen(String imagen){
        cargandoFoto.setVisibility(View.VISIBLE);
        btnAceptar.setEnabled(false);
        btnAceptar.setAlpha(0.3f);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The encoded bitmap is sent as a data URI with a PNG base64 prefix added here.
                RespuestaInsertarImagenApi res = WSRest.insertarImagenApi(RegistroActivity.this, "data:image/png;base64,"+imagen);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargandoFoto.setVisibility(View.GONE);
                        btnAceptar.setEnabled(true);
                        btnAceptar.setAlpha(1.0f);
                        if(res != null){
                            // An error code other than "0" is a failure and the previous
                            // nombreImagen is kept. A null or "0" code stores the returned name
                            // and still shows any message the server included.
                            if(res.error != null && !res.error.equals("0")){
                                Toast.makeText(RegistroActivity.this, res.error_mensaje, Toast.LENGTH_SHORT).show();
                            }
                            else{
                                nombreImagen = res.nombreImagen;
                                if(!stringNullOrEmpty(res.error_mensaje))
                                    Toast.makeText(RegistroActivity.this, res.error_mensaje, Toast.LENGTH_SHORT).show();

                            }
                        }
                        else{
                            Toast.makeText(RegistroActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        })).start();
    }

    /**
     * Builds a new list in two passes: first every entry whose two-letter code is "ES", then all
     * the others in their original order. For example, [FR, ES, DE] becomes [ES, FR, DE]. The
     * input list is not modified.
     */
    public ArrayList<Pais> espanaPrimero(ArrayList<Pais> lItems){
        ArrayList<Pais> lItemsTemp = new ArrayList<>();
        for(int i = 0; i < lItems.size(); i++){
            if(lItems.get(i).codAlfanumerico2.equals("ES")){
                lItemsTemp.add(lItems.get(i));
            }
        }
        for(int i = 0; i < lItems.size(); i++){
            if(!lItems.get(i).codAlfanumerico2.equals("ES")){
                lItemsTemp.add(lItems.get(i));
            }
        }
        return lItemsTemp;
    }

    public void cargaPaises(){
        Thread hiloPaises = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched off the UI thread. The adapter and listeners are attached only inside
                // runOnUiThread.
                final RespuestaPaisesApi respuestaPaisesApi = WSRest.getPaises();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On a null reply or any error, no adapter is attached. actPaisValue then
                        // stays empty, so the form check keeps rejecting submission.
                        if(respuestaPaisesApi != null && respuestaPaisesApi.error == null){
                            ArrayAdapter<Pais> adapterPaises = new ArrayAdapter<Pais>(RegistroActivity.this, android.R.layout.simple_list_item_1, espanaPrimero(respuestaPaisesApi.paises));
                            actPais.setAdapter(adapterPaises);
                            actPais.setCursorVisible(false);
                            actPais.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Takes the clicked Pais from the filtered adapter, so the
                                    // position maps to the same Pais that was shown in the
                                    // dropdown.
                                    actPaisValue = ((Pais) actPais.getAdapter().getItem(position)).codAlfanumerico2;
                                }
                            });

                            // Tapping opens the full list, so the field can be used without
                            // typing.
                            actPais.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    actPais.showDropDown();
                                    actPais.requestFocus();
                                }
                            });
                        }
                    }
                });
            }
        });
        hiloPaises.start();
    }

    /*************Abre camara y hace foto**************/
    private static final int PERMISSION_CODE = 1000;
    private static final int PERMISSION_CODE_2 = 1002;
    private static final int IMAGE_CAPTURE_CODE = 1001;
    private Uri image_uri;

    private static final int TAKE_PICTURE = 1;
    public static final int PICK_IMAGE = 2;

    /**
     * Creates an empty MediaStore image entry and asks the camera to write the full-size picture
     * into it, keeping that URI in image_uri. The extra with value 1 requests the front lens.
     */
    private void abrirCamara(){
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,"New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION,"From the camera");
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT",1);//ponemos 1 para porner la camara frontal

        startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission request code decides which flow continues. Only the first grant result is
        // examined in each case.
        switch (requestCode){
            case PERMISSION_CODE:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, TAKE_PICTURE);
                }
                else{
                    Toast.makeText(this, getBaseContext().getString(R.string.permiso_denegado), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case PERMISSION_CODE_2:{
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Offers a chooser built on GET_CONTENT, with the MediaStore ACTION_PICK
                    // intent added as an extra option. Both return under PICK_IMAGE, so
                    // onActivityResult handles them the same way.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");

                    Intent photoPickerIntent2 = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent2.setType("image/*");

                    Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Select Image");
                    chooserIntent.putExtra (Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoPickerIntent2});
                    startActivityForResult(chooserIntent, PICK_IMAGE);
                }
                else{
                    Toast.makeText(this, getBaseContext().getString(R.string.permiso_denegado), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);

        // Make sure the request was successful
        if (resultCode == RESULT_OK) {
            // For TAKE_PICTURE the bitmap is the thumbnail in the "data" extra. It is uploaded
            // first and then previewed. Nothing happens when that extra is missing.
            if (requestCode == TAKE_PICTURE) {

                // get bundle
                Bundle extras = data.getExtras();

                // get bitmap
                bitmapFoto = (Bitmap) extras.get("data");
                if (bitmapFoto != null){

                    subeImagen(bitmapToString(bitmapFoto));

                    imgFoto.setImageBitmap(bitmapFoto);
                    imgFoto.setVisibility(View.VISIBLE);
                }
            }
            else if (requestCode == PICK_IMAGE) {

                // For PICK_IMAGE the chosen URI is opened and decoded. The stream is closed in
                // finally whether decoding succeeded or not.
                InputStream imageStream = null;
                try {
                    Uri selectedImage = data.getData();
                    imageStream = getContentResolver().openInputStream(selectedImage);
                    bitmapFoto = BitmapFactory.decodeStream(imageStream);

                    subeImagen(bitmapToString(bitmapFoto));
                    imgFoto.setImageBitmap(bitmapFoto);
                    imgFoto.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        else{
            // Any cancelled or failed result clears the local bitmap and hides the preview.
            // nombreImagen is not touched here, so an earlier successful upload still satisfies
            // the form check.
            image_uri = null;
            bitmapFoto = null;
            imgFoto.setImageResource(R.drawable.ic_imagen);
            imgFoto.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rotates around the origin and then builds a new bitmap from the whole source.
     * Bitmap.createBitmap enlarges the canvas to fit the rotated bounds, and filter=true smooths
     * the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /****************Seleccion de fecha**********************/
    private void showDatePickerDialog(){
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Day and month are zero-padded to two digits. DatePicker months are zero-based,
                // so the month is incremented first. For example, day 5 and month index 0 become
                // "05" and "01", joined as day-month-year.
                String dia = "";
                if(dayOfMonth < 10)
                    dia = "0" + dayOfMonth;
                else
                    dia = String.valueOf(dayOfMonth);

                month = month + 1;
                String mes = "";
                if(month < 10)
                    mes = "0" + month;
                else
                    mes = String.valueOf(month);

                String fecha = dia + "-" + mes + "-" + year;

                // The built date gets midnight appended before parsing. If the age check fails,
                // the field is cleared and the minimum age is shown.
                Date fechaNac = Funciones.WSStringToDate2(fecha + " 00:00:00");
                Date fechaHoy = new Date();

                if(validarEdad(fechaNac, fechaHoy))
                    etFechaNacimiento.setText(fecha);
                else{
                    Toast.makeText(RegistroActivity.this, getResources().getString(R.string.mayor_de) + anosMayoria + getResources().getString(R.string.anos), Toast.LENGTH_SHORT).show();
                    etFechaNacimiento.setText("");
                }
            }
        });
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }



    public boolean comprobarFormulario(){
        // Checks run in order and stop at the first failure, so only one toast is ever shown. Both
        // passwords are compared with whitespace stripped.
        if( stringNullOrEmpty(etNombre.getText().toString()) ||
            stringNullOrEmpty(etApellidos.getText().toString()) ||
            stringNullOrEmpty(etFechaNacimiento.getText().toString()) ||
            stringNullOrEmpty(etDireccion.getText().toString()) ||
            stringNullOrEmpty(etCiudad.getText().toString()) ||
            stringNullOrEmpty(etCodigoPostal.getText().toString()) ||
            stringNullOrEmpty(etEmail.getText().toString()) ||
            stringNullOrEmpty(etEmailRepetir.getText().toString()) ||
            stringNullOrEmpty(etTelefono.getText().toString()) ||
            stringNullOrEmpty(etPass.getText().toString().replaceAll("\\s+", "")) ||
            stringNullOrEmpty(etRepetirPass.getText().toString()) ||
            stringNullOrEmpty(actSexoValue) ||
            stringNullOrEmpty(actPaisValue) ||
            actTipoTutorValue == -1)
        {
            // A missing country, sex or guardian type also lands here, because those are checked
            // through their value fields rather than the dropdown text.
            toast(this, getResources().getString(R.string.rellenar_todos_los_campos));
            return false;
        }
        else if(!etEmail.getText().toString().equals(etEmailRepetir.getText().toString())){
            toast(this, "Los e-mails no coinciden");
            return false;
        }
        else if(( stringNullOrEmpty(etNombreTutor.getText().toString()) ||
                stringNullOrEmpty(etApellidosTutor.getText().toString()) ||
                stringNullOrEmpty(etDocumentoTutor.getText().toString().trim()) ||
                stringNullOrEmpty(etFechaNacimientoTutor.getText().toString()) ||
                actTipoTutorValue == -1 ||
                actTipoDocumentoTutorValue == -1 ) && (actTipoTutorValue == 2 || actTipoTutorValue == 3))
        {
            toast(this, getResources().getString(R.string.rellenar_todos_los_campos));
            return false;
        }
        else if(stringNullOrEmpty(nombreImagen)){
            toast(this, getResources().getString(R.string.debe_sacarse_foto));
            return false;
        }
        else if(etTelefono.getText().toString().length() != 9){
            toast(this, getResources().getString(R.string.telefono_no_valido));
            return false;
        }
        else if(etCodigoPostal.getText().toString().length() != 5){
            toast(this, getResources().getString(R.string.codigo_postal_no_valido));
            return false;
        }
        else if(!validarEmail(etEmail.getText().toString())){
            toast(this, getResources().getString(R.string.formato_mail_no_valido));
            return false;
        }
        else if(!Funciones.comprobarContrasena(etPass.getText().toString().replaceAll("\\s+", ""), this)){
            return false;
        }
        else if(!etPass.getText().toString().replaceAll("\\s+", "").equals(etRepetirPass.getText().toString().replaceAll("\\s+", ""))){
            toast(this, getResources().getString(R.string.contraseñas_no_coinciden));
            return false;
        }
        else if(cbPrivacidad.isChecked() == false){
            toast(this, getResources().getString(R.string.aceptar_politica_privacidad));
            return false;
        }
        else if(cbContrato.isChecked() == false){
            toast(this, getResources().getString(R.string.aceptar_contratacion));
            return false;
        }
        return true;
    }

    /**
     * Requires the whole string to match Android's EMAIL_ADDRESS pattern, not just a part of it.
     */
    private boolean validarEmail(String email){
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Nombre and apellidos are left out, so the enabled state set in onCreate holds for them.
     * Fecha de nacimiento ends enabled after a call with true only when no date came in the intent.
     */
    private void gestionControles(boolean habilitar){
        // Birth date is re-enabled only when it was not supplied by the caller, which keeps the
        // lock applied in onCreate.
        etFechaNacimiento.setEnabled(habilitar && stringNullOrEmpty(fechaNacimiento));
        actSexo.setEnabled(habilitar);
        etDireccion.setEnabled(habilitar);
        etCiudad.setEnabled(habilitar);
        etEmail.setEnabled(habilitar);
        etTelefono.setEnabled(habilitar);
        btnAddFoto.setEnabled(habilitar);
        etPass.setEnabled(habilitar);
        etRepetirPass.setEnabled(habilitar);
        cbShowPassword.setEnabled(habilitar);
        cbShowPassword2.setEnabled(habilitar);
        btnAceptar.setEnabled(habilitar);
        btnCancelar.setEnabled(habilitar);
    }
}
