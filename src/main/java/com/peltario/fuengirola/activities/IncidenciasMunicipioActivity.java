/*
 * Screen where a citizen reports a municipal incident with a description, an address, an incident
 * type chosen from a list fetched from the web service, a photo from the camera or gallery, and
 * the device coordinates. A photo is uploaded as soon as it is obtained, and the name the server
 * returns is kept in nombreImagen so the later report can refer to it. Every web service call runs
 * on a new worker thread and hands its outcome back with runOnUiThread, so the views are only
 * touched on the UI thread. Sending needs a non-empty description, a visible photo and a chosen
 * type. While the report is in flight the back key is ignored; on success the screen opens
 * MisIncidenciasActivity and finishes.
 */
package com.peltario.fuengirola.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.LocationFunctions;
import com.peltario.fuengirola.utils.ImageUtils;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetTiposIncidencias;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIncidenciaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInsertarImagenApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * State is shared between the UI thread and the worker threads started here: coordinates, bitmaps,
 * nombreImagen and respuestaIncidencia are written on one side and read on the other.
 */
public class IncidenciasMunicipioActivity extends BaseActivity
{
    // botones
    private Button btnCamara, btnGaleria, btnEliminar;
    /**
     * Preview of the uploaded photo; its visibility is also the send handler's test for whether a
     * photo is attached, so it must stay GONE until an upload has succeeded.
     */
    private ImageButton imgBtnFoto;
    private ScrollView scrollView;
    private ConstraintLayout constraintLayout;

    // layout cargando
    private ConstraintLayout layoutCargando;

    // codigos para el lanzador de camara
    private static final int PERMISSION_CODE = 1000;
    /**
     * TAKE_PICTURE and RESULT_LOAD_IMG tell the two activity results apart in onActivityResult,
     * and PERMISSION_CODE routes the camera permission answer; the three values must stay
     * distinct.
     */
    private static final int TAKE_PICTURE = 1001;
    private static final int RESULT_LOAD_IMG = 1002;
    /**
     * Uri of the last gallery pick or of the MediaStore row made by abrirCamara; it is cleared by
     * the camera button, by the delete dialog and by a cancelled capture.
     */
    private Uri image_uri;
    private Bitmap bmFoto;
    /**
     * Written on the gallery worker thread and read later inside the UI-thread runnable that shows
     * the preview.
     */
    private Bitmap selectedImage;
    private Bitmap bitmapFoto;

    //ubicacion
    public static LocationManager lm;
    /**
     * Request code for fine location; a grant under this code calls cargarUbicacion again.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 2506;

    // campos
    private EditText etDescripcion, etDireccion;
    private AutoCompleteTextView actTipoIncidencia;
    /**
     * Id of the type picked from the dropdown. It stays 0 until an item is clicked, and 0 makes
     * the send button refuse; typing text into the field does not change it.
     */
    private int actTipoIncidenciaValue;

    // permisos y ubicacion
    private static final int PERMISSIONS_REQUEST = 2505;
    /**
     * Static, so they are shared by every instance of this screen and keep the last values
     * received. They stay null until a location arrives, and whatever they hold at send time goes
     * to the web service.
     */
    private static String latitud, longitud;

    // enviar
    private Button btnEnviar;
    private Pie mPie;
    private Date fecha;
    /**
     * Name assigned by the server to the last successful upload; it stays empty until then and is
     * sent with the report.
     */
    private String nombreImagen = "";
    private Toolbar toolbar;
    private static final String TAG = "IncidenciasMunicipio";
    /**
     * Kept as a field because the UI-thread runnable that shows the server's error message reads
     * it after the worker thread has set it.
     */
    private RespuestaIncidenciaApi respuestaIncidencia = null;
    /**
     * False only while notificarIncidencia is waiting for the server; onBackPressed checks it.
     */
    private boolean backPermitido = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_incidencias_municipio);

        mPie = Pie.getPie(this);

        toolbar = Toolbar.getToolbar(this, getString(R.string.incidencias));

        getWindow().setSoftInputMode(3);

        btnCamara = (Button) findViewById(R.id.btn_camara);
        btnGaleria = (Button) findViewById(R.id.btn_galeria);
        imgBtnFoto = (ImageButton) findViewById(R.id.img_btn_foto);
        btnEliminar  = (Button) findViewById(R.id.btn_eliminar);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        layoutCargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);
        constraintLayout = (ConstraintLayout) findViewById(R.id.constraint);
        actTipoIncidencia = (AutoCompleteTextView) findViewById(R.id.act_tipo_incidencia);

        // Initial state: no photo, so the preview and delete button are hidden and the preview is
        // disabled until an upload succeeds.
        layoutCargando.setVisibility(View.GONE);
        // Half the screen width, the same bound later passed to getResizedBitmap, so the preview
        // box fits the scaled image.
        imgBtnFoto.setMinimumWidth(MainActivity.screenWidth / 2);
        imgBtnFoto.setVisibility(View.GONE);
        imgBtnFoto.setEnabled(false);
        btnEliminar.setVisibility(View.GONE);

        etDescripcion = (EditText) findViewById(R.id.et_descripcion);
        etDireccion = (EditText) findViewById(R.id.et_direccion);
        btnEnviar = (Button) findViewById(R.id.btn_enviar);

        // Must run after actTipoIncidencia is bound, because the UI-thread callback sets its
        // adapter and listeners.
        cargaTiposIncidencia();

        // May only ask for the location permission; in that case the coordinates are loaded from
        // onRequestPermissionsResult once it is granted.
        cargarUbicacion();

        scrollView.smoothScrollBy(0,0);

        // Deleting asks for confirmation first. On yes, the preview is hidden, which alone makes
        // the send handler refuse until a new photo is uploaded; nombreImagen keeps its value.
        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(IncidenciasMunicipioActivity.this);

                alertDialog.setTitle(R.string.eliminar);
                alertDialog.setMessage(R.string.seguro_eliminar_foto);

                alertDialog.setPositiveButton(R.string.si_,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            image_uri = null;
                            imgBtnFoto.setImageBitmap(null);
                            imgBtnFoto.setVisibility(View.GONE);
                            btnEliminar.setVisibility(View.GONE);
                        }
                    });

                alertDialog.setNegativeButton(R.string.cancelar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cerrar dialogo
                        }
                    }).show();
            }
        });

        // lm is read by comprobarPermisos to test whether the GPS provider is enabled.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // ACCION AL CLICAR EN EL BOTON CAMARA
        btnCamara.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Drops any previous Uri so a new capture starts with none.
                if (image_uri != null)
                    image_uri = null;

                // Both the camera and storage-write permissions are required. If either is denied,
                // both are requested together and the capture resumes from
                // onRequestPermissionsResult under PERMISSION_CODE.
                if (checkSelfPermission(Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_DENIED||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_DENIED)
                {
                    //permissions denied
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    //show popup
                    requestPermissions(permissions, PERMISSION_CODE);
                }
                else
                {
                    // No EXTRA_OUTPUT is set here, so the camera returns a small bitmap in the
                    // "data" extra, which the TAKE_PICTURE branch of onActivityResult reads.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, TAKE_PICTURE);
                }
            }
        });

        btnGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // abrir selector de imagen
                Intent intent = new Intent(Intent.ACTION_PICK);
                // The chosen image comes back as a content Uri in the RESULT_LOAD_IMG branch of
                // onActivityResult.
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_LOAD_IMG);
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The click time becomes the report date; notificarIncidencia formats this field.
                fecha = new Date();
                // si la descripcion es null o esta vacia o la imagen no se muestra
                if (Funciones.stringNullOrEmpty(etDescripcion.getText().toString()) ||
                    (imgBtnFoto.getVisibility() == View.GONE))
                {
                    // Refuses when the description is blank or no uploaded photo is shown; the
                    // type is only checked once both are present.
                    Toast.makeText(
                        IncidenciasMunicipioActivity.this,
                        getResources().getString(R.string.primero_imagen_descripcion),
                        Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // 0 is the value held before any dropdown item is clicked, and also the value
                    // kept when the type list failed to load.
                    if (actTipoIncidenciaValue == 0) {
                        Toast.makeText(IncidenciasMunicipioActivity.this, "Debes escoger un tipo de incidencia", Toast.LENGTH_SHORT).show();
                    } else {
                        // notificarIncidencia returns at once after starting its thread, so the
                        // date logging below runs before any server reply.
                        notificarIncidencia();

                        String fechaString = Funciones.dateToWSString(fecha);
                        Log.wtf("prueba", "fecha: " + fechaString);
                    }
                }
            }
        });
    }

    /**
     * Loads the device coordinates into latitud and longitud. Without the fine location permission
     * it only requests it and returns, and onRequestPermissionsResult calls this method again
     * after a grant. With the permission it starts a thread that runs a LocationFunctions lookup
     * and stores the result in its callback.
     */
    private void cargarUbicacion()
    {
        // permisos localizacion
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_LOCATION);
        }
        else
        {
            Log.wtf("prueba", "cargando ubicacion");
            // The lookup and its callback are started off the UI thread, so the static coordinates
            // are written from outside it.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    new LocationFunctions () {
                        @Override
                        public void onLocationReceived(Location location)
                        {
                            // A null location leaves the previous coordinates unchanged; those may
                            // be null or values from an earlier lookup.
                            if (location != null)
                            {
                                latitud = String.valueOf(location.getLatitude());
                                longitud = String.valueOf(location.getLongitude());

                                Log.wtf("prueba", "lat: " + latitud + ", lon: " + longitud);
                            }
                        }
                    }.getLocation(IncidenciasMunicipioActivity.this);
                }
            }).start();
        }
    }

    /**
     * Fetches the incident types on a worker thread, then fills the dropdown on the UI thread. If
     * the response carries an error, nothing is set up, so no type can be chosen and sending stays
     * blocked.
     */
    public void cargaTiposIncidencia()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final RespuestaGetTiposIncidencias respuestaGetTiposIncidencias = WSRest.getTiposIncidencias();

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (respuestaGetTiposIncidencias.error == null)
                        {
                        // ArrayAdapter shows each TipoIncidencia through its toString, and the
                        // item objects themselves are kept so the click listener can read their
                        // id.
                        ArrayAdapter adapter = new ArrayAdapter<>(IncidenciasMunicipioActivity.this, android.R.layout.simple_list_item_1, respuestaGetTiposIncidencias.tiposIncidencias);
                        actTipoIncidencia.setAdapter(adapter);
                        // With the cursor hidden the field behaves more like a picker than a text
                        // input.
                        actTipoIncidencia.setCursorVisible(false);

                            actTipoIncidencia.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // Takes the item object at the clicked position and keeps its
                                    // id, not the displayed text.
                                    actTipoIncidenciaValue = ((RespuestaGetTiposIncidencias.TipoIncidencia) parent.getItemAtPosition(position)).id;
                                }
                            });

                            actTipoIncidencia.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Opens the list on a plain tap, so the user does not have to
                                    // type to see the options.
                                    actTipoIncidencia.showDropDown();
                                    actTipoIncidencia.requestFocus();
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the report on a worker thread, blocking back and showing the loading layout first.
     * There are three outcomes: a null response gives a generic error, a response with a null
     * error counts as success and leaves the screen, and any other error shows the server's
     * message. Each outcome re-enables back and hides the loading layout.
     */
    public void notificarIncidencia()
    {
        backPermitido = false;
        layoutCargando.setVisibility(View.VISIBLE);
        // Formats the date on the caller's thread before the worker starts, so the worker only
        // reads the final string.
        final String strFecha = Funciones.dateToWSString(fecha);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The description and address are read from the EditTexts on the worker thread at
                // send time. SplashActivity.ciudadano must already be set, because its id is read
                // here.
                respuestaIncidencia = WSRest.incidenciaApi(IncidenciasMunicipioActivity.this,
                    SplashActivity.ciudadano.getIdCiudadano(),
                    strFecha,
                    etDescripcion.getText().toString(),
                    actTipoIncidenciaValue,
                    latitud,
                    longitud,
                    nombreImagen,
                    etDireccion.getText().toString());

                // A null response is treated as a failed call: generic error, and the form stays
                // filled so the user can retry.
                if (respuestaIncidencia == null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backPermitido = true;
                            layoutCargando.setVisibility(View.GONE);
                            Toast.makeText(IncidenciasMunicipioActivity.this, R.string.error_generico, Toast.LENGTH_SHORT).show();

                        }
                    });
                else {
                    // For this call a null error field means success, unlike the image upload,
                    // where success is the string "0".
                    if (respuestaIncidencia.error == null)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backPermitido = true;
                                layoutCargando.setVisibility(View.GONE);
                                imgBtnFoto.setVisibility(View.GONE);
                                btnEliminar.setVisibility(View.GONE);
                                etDescripcion.setText("");
                                Toast.makeText(IncidenciasMunicipioActivity.this,
                                        getResources().getString(R.string.notificacion_enviada),
                                        Toast.LENGTH_SHORT).show();

                                // finish() after starting the list screen removes this form from
                                // the back stack.
                                Intent intent = new Intent(IncidenciasMunicipioActivity.this, MisIncidenciasActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    else
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backPermitido = true;
                                layoutCargando.setVisibility(View.GONE);

                                // Reads the message from the field that the worker thread assigned
                                // before posting this runnable.
                                Toast.makeText(IncidenciasMunicipioActivity.this, respuestaIncidencia.error_mensaje, Toast.LENGTH_SHORT).show();
                            }
                        });
                }
            }
        }).start();
    }

    /**
     * Inserts an empty MediaStore image row to get a Uri, then asks the camera to write the
     * full-size capture there through EXTRA_OUTPUT. It is only called from comprobarPermisos.
     */
    private void abrirCamara()
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        //camera intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        // comando para abrir la camara delantera
        cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        startActivityForResult(cameraIntent, TAKE_PICTURE);
    }

    /**
     * Resumes the action that needed a permission: a camera grant starts the capture, and a
     * location grant reloads the coordinates.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //called when user presses ALLOW or DENY from Permission Request Popup
        switch(requestCode){
            case PERMISSION_CODE:{
                // Only the first entry, CAMERA, decides whether the capture starts; an empty array
                // means the request was cancelled and falls to the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission from popup was granted
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, TAKE_PICTURE);
                }
                else{
                    //permission from popup was denied
                    Toast.makeText(this, getBaseContext().getString(R.string.permiso_denegado), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // A location denial does nothing here, so the coordinates keep whatever they held.
            case PERMISSIONS_REQUEST_LOCATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission was granted
                    cargarUbicacion();
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are processed, both camera and gallery, apart from a cancelled camera
     * capture. Each accepted image is uploaded on a worker thread before it is shown, and the
     * preview appears only when the server answers with error "0".
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches read data, so an OK result is assumed to carry an Intent.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == TAKE_PICTURE) {
                //image captured
                bitmapFoto = (Bitmap) data.getExtras().get("data");

                    // The thumbnail is sent as a PNG data URI built from ImageUtils.convert; the
                    // network call must stay off the UI thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final RespuestaInsertarImagenApi respuestaInsertarImagenApi =
                                WSRest.insertarImagenIncidenciaApi(
                                    IncidenciasMunicipioActivity.this,
                                    "data:image/png;base64," + ImageUtils.convert(bitmapFoto));

                                // A null response means the call itself failed.
                                if (respuestaInsertarImagenApi == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                IncidenciasMunicipioActivity.this,
                                                "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // A response with a null error field is treated as a failure
                                    // here; only the string "0" counts as success.
                                    if (respuestaInsertarImagenApi.error == null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(
                                                    IncidenciasMunicipioActivity.this,
                                                    "Se ha producido un error",
                                                    Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else if (respuestaInsertarImagenApi.error.equals("0")) {
                                        // Success: stores the server name for the report and shows
                                        // the thumbnail scaled to half the screen width, which
                                        // also unlocks the send button because the preview becomes
                                        // visible.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nombreImagen = respuestaInsertarImagenApi.nombreImagen;
                                                selectedImage = bmFoto;

                                                imgBtnFoto.setImageBitmap(
                                                    getResizedBitmap(
                                                        bitmapFoto,
                                                        MainActivity.screenWidth / 2));
                                                imgBtnFoto.setVisibility(View.VISIBLE);
                                                btnEliminar.setVisibility(View.VISIBLE);
                                                imgBtnFoto.setEnabled(true);
                                            }
                                        });
                                    } else {
                                        // Any other error code shows the message supplied by the
                                        // server.
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(
                                                    IncidenciasMunicipioActivity.this,
                                                    respuestaInsertarImagenApi.error_mensaje,
                                                    Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                        }
                    }).start();
            }

            // resultado obtenido por el intent de la galeria
            if (requestCode == RESULT_LOAD_IMG)
            {
                // Decoding the picked image and uploading it both happen on this worker thread;
                // the UI is only updated through runOnUiThread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            final Uri imageUri = data.getData();
                            // The same Uri is also kept in image_uri so the delete and camera
                            // paths can clear it.
                            image_uri = data.getData();
                            final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                            selectedImage = BitmapFactory.decodeStream(imageStream);
                            // The stream is closed only after a successful decode; on an exception
                            // the catch below returns before the upload.
                            imageStream.close();
                        }
                        catch (IOException | SecurityException e)
                        {
                            // IOException covers unreadable content and SecurityException covers a
                            // Uri the app may not open; either way nothing is uploaded and the
                            // preview is left unchanged.
                            e.printStackTrace();
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(IncidenciasMunicipioActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // Same data URI format as the camera branch, built from the full decoded
                        // gallery image rather than a thumbnail.
                        final RespuestaInsertarImagenApi respuestaInsertarImagenApi =
                            WSRest.insertarImagenIncidenciaApi(IncidenciasMunicipioActivity.this, "data:image/png;base64," + ImageUtils.convert(selectedImage));

                        if(respuestaInsertarImagenApi == null)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(IncidenciasMunicipioActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else
                        {
                            // As in the camera branch, a null error counts as failure and "0" as
                            // success.
                            if(respuestaInsertarImagenApi.error == null)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(IncidenciasMunicipioActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else if(respuestaInsertarImagenApi.error.equals("0"))
                            {
                                // Runs after selectedImage was set on the worker thread, so the
                                // preview shows the decoded image scaled to half the screen width.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        nombreImagen = respuestaInsertarImagenApi.nombreImagen;

                                        imgBtnFoto.setImageBitmap(getResizedBitmap(selectedImage, MainActivity.screenWidth / 2));
                                        imgBtnFoto.setVisibility(View.VISIBLE);
                                        btnEliminar.setVisibility(View.VISIBLE);
                                        imgBtnFoto.setEnabled(true);
                                    }
                                });
                            }
                            else
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(IncidenciasMunicipioActivity.this, respuestaInsertarImagenApi.error_mensaje, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    }
                }).start();
            }
        }
        else if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_CANCELED)
        {
            // A cancelled capture resets the photo state to the placeholder and hides the preview,
            // which again blocks sending. A cancelled gallery pick is not handled and leaves the
            // current photo as it was.
            image_uri = null;
            bmFoto = null;
            imgBtnFoto.setEnabled(false);
            imgBtnFoto.setVisibility(View.GONE);
            btnEliminar.setVisibility(View.GONE);
            imgBtnFoto.setImageResource(R.drawable.ic_imagen);
        }
    }

    /**
     * Scales the image so its longer side equals maxSize and keeps the aspect ratio. For example,
     * 1200x800 with maxSize 540 gives a ratio of 1.5, so the size becomes 540x360; 800x1200 gives
     * a ratio of about 0.667, so it becomes 360x540. A square image has ratio 1, takes the else
     * branch and becomes maxSize by maxSize.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;

        if (bitmapRatio > 1) {
            width = maxSize;
            // The int cast truncates, so the derived side can be up to one pixel short of the
            // exact ratio.
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Gates the full-size camera flow on location. Without the location permission it writes "0"
     * for both coordinates and opens the camera directly. With the permission it needs the GPS
     * provider enabled and high-accuracy mode; then it reloads the location and checks the camera
     * permissions before opening. Otherwise it shows a dialog or a toast and does not open the
     * camera.
     */
    private void comprobarPermisos()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED)
        {
            latitud = "0";
            longitud = "0";

            abrirCamara();
        }
        else
        {
            // A disabled GPS provider only produces a toast, so no location load and no camera.
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                // Any mode other than high accuracy, including a mode that could not be read and
                // was reported as OFF, leads to the settings dialog.
                if (getLocationMode(this) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
                {
                    // cargarUbicacion returns at once after starting its thread, so the camera may
                    // open before any coordinates arrive.
                    cargarUbicacion();
                    //comprobar permisos para la camara
                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    {
                        //permissions denied
                        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        //show popup
                        requestPermissions(permissions, PERMISSION_CODE);
                    }
                    else
                        abrirCamara();
                }
                else
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    // Mensaje de AlertDialog
                    alertDialogBuilder.setMessage(R.string.ubicacion_alta_precision);

                    alertDialogBuilder.setPositiveButton(R.string.cambiar_configuracion,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                             public void onClick(DialogInterface dialog, int which)
                            {
                                // Sends the user to the system location settings; this dialog does
                                // nothing else.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });

                    alertDialogBuilder.setNegativeButton(R.string.cancelar,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });

                    alertDialogBuilder.show();
                }
            }
            else
                Toast.makeText(this, R.string.activa_ubicacion, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the system location mode from Settings.Secure, or LOCATION_MODE_OFF when the setting
     * does not exist, so callers see a missing setting as location switched off.
     */
    public int getLocationMode(Context context)
    {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return Settings.Secure.LOCATION_MODE_OFF;
        }
        return locationMode;
    }

    /**
     * While a report is being sent, back presses are swallowed so the result handlers still find
     * the activity alive; every outcome of notificarIncidencia sets backPermitido to true again.
     */
    @Override
    public void onBackPressed()
    {
        if (backPermitido)
            super.onBackPressed();
    }
}
