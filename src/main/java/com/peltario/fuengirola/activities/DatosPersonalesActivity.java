/*
 * Shows the signed-in citizen's profile and card data, read from the static
 * SplashActivity.ciudadano and SplashActivity.tarjeta, and offers actions on them. The user can
 * retake the profile photo, delete the account, switch biometric login in shared preferences, or
 * open the password-change screen. Network work runs on plain threads and posts its results back
 * with runOnUiThread. A photo change goes from the confirm dialog through the permission check to
 * a camera intent; onActivityResult then uploads the image and links it to the citizen before
 * restarting the screen. Account deletion calls WSRest.baja, then unsubscribes topics, clears
 * stored session data and opens MainActivity.
 */
package com.peltario.fuengirola.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetAllTopics;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInsertarImagenApi;

import java.io.InputStream;
import java.net.URL;

public class DatosPersonalesActivity extends BaseActivity {

    private TextView txtNombre, txtApellidos, txtDireccion, txtDocumento, txtEmail, txtFechaNacimiento, txtIdCiudadano, txtTelefono, txtIdTarjeta, txtEstado, txtEstadoTarjeta, txtTipoTarjeta, txtUID, txtDirecciont, txtFechaNacimientot;
    private Button btnCambiarPass, btnBiometria, btnBorrarDatos;
    private ImageView imgUser;
    private ImageButton btnAtras, btnEditarImagen;
    /**
     * Holds the last captured thumbnail. It is set in onActivityResult, read on the upload thread,
     * and read again when the upload succeeds.
     */
    private Bitmap bitmapFoto;
    private Uri image_uri;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final static int PERMISSION_CODE = 1000;
    /**
     * Request code matched in onActivityResult for the camera capture.
     */
    private final static int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView so the fade animations apply when this activity enters.
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_datos_personales);

        imgUser = (ImageView) findViewById(R.id.img_user);
        txtNombre = (TextView) findViewById(R.id.txt_nombre);
        txtApellidos = (TextView) findViewById(R.id.txt_apellidos_t);
        // The address and birth-date pairs have crossed names: txtDireccion binds txt_direccion_t
        // and txtDirecciont binds txt_direccion. Both members of each pair are always shown or
        // hidden together.
        txtDireccion = (TextView) findViewById(R.id.txt_direccion_t);
        txtDirecciont = (TextView) findViewById(R.id.txt_direccion);
        txtDocumento = (TextView) findViewById(R.id.txt_documento_t);
        txtEmail = (TextView) findViewById(R.id.txt_email_t);
        txtFechaNacimiento = (TextView) findViewById(R.id.txt_fecha_nacimiento_t);
        txtFechaNacimientot = (TextView) findViewById(R.id.txt_fecha_nacimiento);
        txtIdCiudadano = (TextView) findViewById(R.id.txt_id_ciudadano_t);
        txtTelefono = (TextView) findViewById(R.id.txt_telefono_t);
        txtIdTarjeta = (TextView) findViewById(R.id.txt_id_tarjeta_t);
        txtEstado = (TextView) findViewById(R.id.txt_estado_t);
        txtEstadoTarjeta = (TextView) findViewById(R.id.txt_estado_tarjeta_t);
        txtTipoTarjeta = (TextView) findViewById(R.id.txt_tipo_tarjeta_t);
        txtUID = (TextView) findViewById(R.id.txt_uid_t);
        btnCambiarPass = (Button) findViewById(R.id.btn_cambiar_pass);
        btnAtras = (ImageButton) findViewById(R.id.btn_atras);
        btnBiometria = (Button) findViewById(R.id.btn_biometria);
        btnBorrarDatos = (Button) findViewById(R.id.btn_borrar_datos);
        btnEditarImagen = (ImageButton) findViewById(R.id.btn_editar_imagen);

        btnEditarImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DatosPersonalesActivity.this);
                builder.setTitle("Cambiar imagen");
                builder.setMessage("¿Desea cambiar la imagen de usuario?");

                builder.setPositiveButton("Cambiar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (image_uri != null) {
                            image_uri = null;
                        }
                        // Asks for both the camera and storage permissions if either is denied;
                        // the capture then starts from onRequestPermissionsResult.
                        // Activity.checkSelfPermission needs API 23 or later.
                        if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) ||
                                (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
                            String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            requestPermissions(permission, PERMISSION_CODE);
                        } else {
                            // No EXTRA_OUTPUT is given, so the camera app returns only a small
                            // thumbnail in the result extras under "data", which onActivityResult
                            // reads.
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(takePictureIntent, TAKE_PICTURE);
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        btnBorrarDatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DatosPersonalesActivity.this);
                builder.setTitle("Atención");
                builder.setMessage("¿Está seguro de que desea borrar sus datos?");

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This is a blocking request, so it runs on its own thread, and
                                // its result is handled on the UI thread.
                                final RespuestaGenericaApi r = WSRest.baja();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An error code of "0" means success. Only then is topic
                                        // removal started, local state cleared and MainActivity
                                        // opened. This activity is not finished here.
                                        if (r.error.equals("0")){
                                            desuscribirTopics();
                                            limpiaDatos();
                                            Intent intent = new Intent(DatosPersonalesActivity.this, MainActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(DatosPersonalesActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });

                builder.show();
            }
        });

        // The photo edit button, address and birth date are shown only for citizens whose type
        // code equals this literal; every other type hides them.
        if (SplashActivity.ciudadano.getTipoCiudadano().equals("TI00001")){
            btnEditarImagen.setVisibility(View.VISIBLE);
            txtDirecciont.setVisibility(View.VISIBLE);
            txtDireccion.setVisibility(View.VISIBLE);
            txtFechaNacimientot.setVisibility(View.VISIBLE);
            txtFechaNacimiento.setVisibility(View.VISIBLE);
        } else {
            btnEditarImagen.setVisibility(View.GONE);
            txtDirecciont.setVisibility(View.GONE);
            txtDireccion.setVisibility(View.GONE);
            txtFechaNacimientot.setVisibility(View.GONE);
            txtFechaNacimiento.setVisibility(View.GONE);
        }

        // Hidden by default; comprobarBiometria is the code that can make it visible.
        btnBiometria.setVisibility(View.GONE);
        btnBiometria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DatosPersonalesActivity.this);
                builder.setTitle(R.string.validacion_biometrica);
                builder.setMessage(R.string.desea_habilitar_validacion_biometrica);
                builder.setPositiveButton(R.string.activar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the choice in the login screen's shared preferences, so
                        // LoginActivity.sharedPreferences must already be initialised. commit
                        // writes synchronously.
                        SharedPreferences.Editor editor = LoginActivity.sharedPreferences.edit();
                        editor.putInt("verificacionBiometrica", 1);
                        editor.commit();
                        Toast.makeText(DatosPersonalesActivity.this, getResources().getString(R.string.verificacion_biometrica_activada), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(R.string.no_activat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disabling resets the flag to 0 and removes the two stored biometric
                        // entries in the same commit.
                        SharedPreferences.Editor editor = LoginActivity.sharedPreferences.edit();
                        editor.putInt("verificacionBiometrica", 0);
                        editor.remove("idCiudadanoBIO");
                        editor.remove("passBIO");
                        editor.commit();

                        Toast.makeText(DatosPersonalesActivity.this, getResources().getString(R.string.verificacion_biometrica_desactivada), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            }
        });

        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without a card, the id label shows the no-card text, and the card state and type labels
        // further down keep their layout text.
        if (SplashActivity.tarjeta!=null) txtIdTarjeta.setText(SplashActivity.tarjeta.getIdTarjeta());
        else txtIdTarjeta.setText(R.string.sin_tarjeta);

        // The photo is fetched from the service when the cached value is null, empty, equal to the
        // no-photo string, or equal to the literal placeholder checked here. Otherwise the cached
        // string is decoded straight away.
        if (Funciones.stringNullOrEmpty(SplashActivity.ciudadano.getFoto())
                || SplashActivity.ciudadano.getFoto().equals(getString(R.string.sin_foto))
                || SplashActivity.ciudadano.getFoto().equals("anyType{}")) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final Bitmap foto = WSRest.fotoCiudadano(SplashActivity.ciudadano.getIdCiudadano());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (foto != null) {
                                // The downloaded bitmap is stored back on the shared citizen as a
                                // string, so later visits decode it instead of fetching it again.
                                // A null result leaves the image unchanged.
                                SplashActivity.ciudadano.setFoto(Funciones.bitmapToString(foto));
                                imgUser.setImageBitmap(Funciones.StringToBitMap(SplashActivity.ciudadano.getFoto()));
                            }
                        }
                    });
                }

            }).start();
        } else {
            imgUser.setImageBitmap(Funciones.StringToBitMap(SplashActivity.ciudadano.getFoto()));
        }

        txtNombre.setText(SplashActivity.ciudadano.getNombre());
        txtApellidos.setText(SplashActivity.ciudadano.getApellidos());
        txtDireccion.setText(SplashActivity.ciudadano.getDireccion());
        txtDocumento.setText(SplashActivity.ciudadano.getDocumento());
        txtEmail.setText(SplashActivity.ciudadano.getEmail());
        // A null birth date clears the label instead of formatting it.
        if (SplashActivity.ciudadano.getFechaNacimiento()!=null) txtFechaNacimiento.setText(Funciones.dateToString(SplashActivity.ciudadano.getFechaNacimiento()));
            else txtFechaNacimiento.setText("");
        txtIdCiudadano.setText(SplashActivity.ciudadano.getIdCiudadano());
        txtTelefono.setText(SplashActivity.ciudadano.getMovil());
        txtEstado.setText(SplashActivity.ciudadano.getEstado());
        if (SplashActivity.tarjeta!=null) {
            txtEstadoTarjeta.setText(SplashActivity.tarjeta.getEstado());
            txtTipoTarjeta.setText(SplashActivity.tarjeta.getTipo());
        }
        txtUID.setText(SplashActivity.ciudadano.getUid());
        btnCambiarPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DatosPersonalesActivity.this, ModificarPassActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the topic list on a background thread and, when the error code is "0", passes it to
     * Funciones.desuscribirTopicsCiudadano. Failures are not reported to the user.
     */
    private void desuscribirTopics(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                RespuestaGetAllTopics r = WSRest.getTopics();
                if (r.respuesta.error.equals("0")) Funciones.desuscribirTopicsCiudadano(r.topics);
            }
        }).start();
    }

    /**
     * Clears the static citizen and card, the token, the app user and password, and the stored
     * idCiudadano in the app preferences file. After this, SplashActivity.ciudadano is null, so
     * the caller must leave this screen, as the deletion handler does by opening MainActivity.
     */
    private void limpiaDatos(){
        SplashActivity.ciudadano = null;
        SplashActivity.tarjeta = null;
        VariablesGlobales.DatosGenerales.setToken("");
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_file), Context.MODE_PRIVATE);
        VariablesGlobales.DatosGenerales.setPASS_APP("");
        VariablesGlobales.DatosGenerales.setUSER_APP("");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("idCiudadano");
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        switch (requestCode) {
            case PERMISSION_CODE: {
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, TAKE_PICTURE);
                } else {
                    Toast.makeText(this, this.getBaseContext().getString(R.string.permiso_denegado), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK, including a cancelled capture, drops the pending image state.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE) {
                // Reads the thumbnail bitmap from the result extras; this relies on the capture
                // intent having no output URI.
                bitmapFoto = (Bitmap)data.getExtras().get("data");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The upload has two steps. First the image is sent with a PNG data-URI
                        // prefix and the server returns an image name; then that name is assigned
                        // to the citizen. A null response and a null error code are both treated
                        // as failures.
                        final RespuestaInsertarImagenApi respuestaInsertarImagenApi = WSRest.insertarImagenApi(DatosPersonalesActivity.this, "data:image/png;base64,"+Funciones.bitmapToString(bitmapFoto));

                        if (respuestaInsertarImagenApi == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DatosPersonalesActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (respuestaInsertarImagenApi.error == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DatosPersonalesActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            if (respuestaInsertarImagenApi.error.equals("0")) {
                                // Still on the worker thread, so the second network call does not
                                // block the UI.
                                final RespuestaInsertarImagenApi r = WSRest.modificarFotoCiudadanoApi(DatosPersonalesActivity.this, respuestaInsertarImagenApi.nombreImagen, SplashActivity.ciudadano.getIdCiudadano());
                                runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        if (r == null || r.error == null) {
                                            Toast.makeText(DatosPersonalesActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                        } else if (!r.error.equals("0")) {
                                            Toast.makeText(DatosPersonalesActivity.this, r.error_mensaje, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // On success the server message is shown, the new
                                            // photo is cached on the shared citizen, and the
                                            // screen restarts with the same intent so it redraws
                                            // from that cache.
                                            Toast.makeText(DatosPersonalesActivity.this, r.error_mensaje, Toast.LENGTH_SHORT).show();
                                            SplashActivity.ciudadano.setFoto(Funciones.bitmapToString(bitmapFoto));
                                            finish();
                                            startActivity(getIntent());
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DatosPersonalesActivity.this, respuestaInsertarImagenApi.error_mensaje, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        } else {
            image_uri = null;
            bitmapFoto = null;
        }
    }

    /**
     * Shows the biometric button when strong biometrics or a device credential can authenticate.
     * When BiometricManager reports unsupported, it falls back to checking for fingerprint
     * hardware with FingerprintManagerCompat. Every other status hides the button.
     */
    private void comprobarBiometria(){
        BiometricManager biometricManager = BiometricManager.from(this);
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                btnBiometria.setVisibility(View.VISIBLE);
                Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                btnBiometria.setVisibility(View.GONE);
                Log.e("MY_APP_TAG", "No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                btnBiometria.setVisibility(View.GONE);
                Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                btnBiometria.setVisibility(View.GONE);
                Log.e("MY_APP_TAG", "No enrolled fingerprints.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                btnBiometria.setVisibility(View.GONE);
                String error = "Unsupported.";
                Log.e("prueba", error);
                FingerprintManagerCompat fmc = FingerprintManagerCompat.from(this);
                if (fmc.isHardwareDetected()) {
                    btnBiometria.setVisibility(View.VISIBLE);
                } else {
                    btnBiometria.setVisibility(View.GONE);
                }
                break;
            default:
                btnBiometria.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * An AsyncTask that downloads a bitmap from a URL into the given ImageView while a progress
     * dialog that cannot be cancelled is shown. The dialog is created and shown in the
     * constructor, so the task must be built on the UI thread. onPostExecute dismisses it.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;
        ProgressDialog progressDialog;
        AlertDialog.Builder alertQr = new AlertDialog.Builder(DatosPersonalesActivity.this);
        ProgressBar pb = new ProgressBar(DatosPersonalesActivity.this, null, android.R.attr.progressBarStyle);

        public DownloadImageTask(ImageView bmImage) {
            progressDialog = new ProgressDialog(DatosPersonalesActivity.this);
            this.bmImage = bmImage;
            progressDialog.setView(pb);
            progressDialog.setTitle(getString(R.string.cargando));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Only the first URL is used. Any exception is logged and null is returned, which
         * onPostExecute then sets as the image, clearing it.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlAuxiliar = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urlAuxiliar).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.wtf("prueba", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            progressDialog.dismiss();
        }
    }
}
