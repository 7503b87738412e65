/*
 * Shows the signed-in citizen's virtual card and lets the user enlarge its barcode, request a
 * payment or open a QR code. onCreate fills the card from the static SplashActivity.ciudadano, so
 * that object must be set before this screen starts. The photo is decoded from the citizen's
 * cached string when there is one. Otherwise it is downloaded on a worker thread and written back
 * into that shared object, so later visits skip the download. The QR button fetches a token off
 * the UI thread while a loading overlay covers the screen, and passes the token to
 * QrCiudadanoActivity.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.utils.ImageUtils;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenerarTokenCiudadanoApi;

public class TarjetaVirtualActivity extends BaseActivity {

    private TextView txtNombre;
    private TextView txtIdCiudadano;
    private ImageView imgBarcode;
    private CardView cardViewTarjeta;
    private ImageView imgFoto;
    private ImageButton btnAtras;
    private ConstraintLayout cargando;
    private Button btnPago;
    private TextView txtPresenta;
    private TextView txtNombreTarjeta;
    private TextView txtApellidosTarjeta;
    private Button btnAmpliar;
    private Button btnTarjetaQr;

    /**
     * All setup happens here, with no other lifecycle callbacks. Each listener either starts
     * another activity or, for the QR button, runs one background request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation,R.anim.fade_out_animation);
        setContentView(R.layout.activity_tarjeta_virtual);

        txtNombre = findViewById(R.id.txt_nombre2);
        txtIdCiudadano = findViewById(R.id.txt_id_ciudadano2);
        imgBarcode = findViewById(R.id.img_barcode);
        imgFoto = findViewById(R.id.img_foto);
        cardViewTarjeta = findViewById(R.id.card_view_tarjeta);
        btnAtras = findViewById(R.id.btn_atras);
        cargando = findViewById(R.id.constraint_cargando);
        btnPago = findViewById(R.id.btn_pago);
        txtPresenta = findViewById(R.id.txt_presenta);
        txtNombreTarjeta = findViewById(R.id.txt_nombre_tarjeta);
        txtApellidosTarjeta = findViewById(R.id.txt_apellidos_tarjeta);
        // The payment button starts hidden, so it stays hidden when the mobile configuration has
        // not been loaded. In that case txtPresenta keeps whatever visibility the layout gives it.
        btnPago.setVisibility(View.GONE);
        btnAmpliar = findViewById(R.id.btn_ampliar);
        btnTarjetaQr = findViewById(R.id.btn_tarjeta_qr);

        // The card height is half the screen width stored by MainActivity, truncated to int. For
        // example, a width of 1080 gives 540 px.
        cardViewTarjeta.getLayoutParams().height = (int) (MainActivity.screenWidth* 0.5);

        // Only the global mobile configuration's getPagoPermitido flag decides whether the payment
        // button and its caption are shown.
        if(VariablesGlobales.DatosGenerales.respuestaGetMobileConfig!= null) {
            if (VariablesGlobales.DatosGenerales.respuestaGetMobileConfig.getPagoPermitido()) {
                btnPago.setVisibility(View.VISIBLE);
                txtPresenta.setVisibility(View.VISIBLE);
            } else {
                btnPago.setVisibility(View.GONE);
                txtPresenta.setVisibility(View.GONE);
            }
        }

        // The loading overlay is hidden at start and only shown while the QR token request is
        // running.
        cargando.setVisibility(View.GONE);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Window brightness 1F is the maximum value. It applies only to this activity's window
        // while that window is shown.
        layoutParams.screenBrightness = 1F;
        getWindow().setAttributes(layoutParams);

        // A non-empty cached photo string is decoded directly with no network call.
        if(!Funciones.stringNullOrEmpty(SplashActivity.ciudadano.getFoto())) {
            imgFoto.setImageBitmap(ImageUtils.convert(SplashActivity.ciudadano.getFoto()));
        }
        else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The photo request runs on a worker thread. A null result leaves the image
                    // view unchanged.
                    final Bitmap b = WSRest.fotoCiudadano(SplashActivity.ciudadano.getIdCiudadano());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(b != null) {
                                // The bitmap is stored back as a string on the shared citizen, so
                                // the next onCreate takes the cached branch.
                                SplashActivity.ciudadano.setFoto(Funciones.bitmapToString(b));
                                imgFoto.setImageBitmap(Funciones.StringToBitMap(SplashActivity.ciudadano.getFoto()));
                            }
                        }
                    });
                }
            }).start();
        }

        if(!SplashActivity.tarjeta.getTipo().equals("POSPAGO") && !SplashActivity.tarjeta.getEstado().equals("PENDIENTE IMPRIMIR") && !SplashActivity.tarjeta.getEstado().equals("IMPRIMIENDO")){

        }

        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtNombre.setText(SplashActivity.ciudadano.getNombre() + " " + SplashActivity.ciudadano.getApellidos());
        txtIdCiudadano.setText(SplashActivity.ciudadano.getIdCiudadano());
        txtNombreTarjeta.setText(SplashActivity.ciudadano.getNombre());
        txtApellidosTarjeta.setText(SplashActivity.ciudadano.getApellidos());

        btnAmpliar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TarjetaVirtualActivity.this,CodigoBarrasActivity.class);
                startActivity(i);
            }
        });

        btnPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TarjetaVirtualActivity.this,SolicitarPagoActivity.class);
                startActivity(i);
            }
        });

        btnTarjetaQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is shown before the thread starts and is hidden by the runOnUiThread
                // call at the end of the thread.
                cargando.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or a non-null error skips navigation. In both cases the
                        // user only sees the overlay disappear.
                        RespuestaGenerarTokenCiudadanoApi respuestaGenerarTokenCiudadanoApi = WSRest.generarTokenCiudadanoApi();
                        if (respuestaGenerarTokenCiudadanoApi != null) {
                            Log.wtf("prueba","error: " + respuestaGenerarTokenCiudadanoApi.error);
                            if(respuestaGenerarTokenCiudadanoApi.error == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cargando.setVisibility(View.GONE);
                                    }
                                });
                                Intent i = new Intent(TarjetaVirtualActivity.this, QrCiudadanoActivity.class);
                                // The QR screen reads the token from the "qr" extra.
                                i.putExtra("qr", respuestaGenerarTokenCiudadanoApi.token);
                                startActivity(i);

                            }
                        }
                        // This runs on every path, including success, so the overlay never stays
                        // visible after the request returns.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargando.setVisibility(View.GONE);
                            }
                        });
                    }
                }).start();
            }
        });
        cardViewTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }
}
