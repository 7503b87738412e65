/*
 * Shows the QR code for the voucher assignment passed in the intent. It shows either a single code
 * or, when the "multi" extra is set, a horizontally paged list of codes. The idBono value picks
 * which web-service variant is called: two specific ids use the V2/V3 endpoints and are treated as
 * nominal. Each request runs on a background thread and posts its result to the UI thread. A
 * single code with a validity period starts a CountDownTimer that shows the remaining time and
 * closes the activity when it reaches zero. The fields respuestaQRBono and respuestaAsignaciones
 * are written on the worker thread and read on the UI thread.
 */
package com.peltario.fuengirola.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.QRBonosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAsignacionesMultiplesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetQrBonoApi;

import java.util.Date;

public class QrBonoActivity extends BaseActivity {

    private ImageButton btnAtras;
    private ImageView imgQR;
    private TextView txtNumero;
    private TextView txtNombre;
    private Button btnQr;
    private ProgressBar cargando;

    private TextView txtValido;
    private TextView txtValido1;
    private TextView txtValido2;

    /**
     * Holds the most recently generated QR bitmap, replaced on each successful load.
     */
    private Bitmap bmQr = null;

    private RecyclerView recyclerQrBonos;
    /**
     * Written by cargaMultibonos on its worker thread and read back on the UI thread once that
     * request returns.
     */
    private RespuestaAsignacionesMultiplesApi respuestaAsignaciones;

    /**
     * This is static, so other classes can reach it. Each onCreate overwrites it with the
     * newest instance's width.
     */
    public static int anchoQr;
    private int posicion = 0;

    /**
     * Horizontal, so the multi-voucher recycler scrolls sideways; the snap helper then stops it on
     * one code per page.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    private String nombre;
    private String idAsignacion;
    private String idBono;

    private TextView txtNombreCiudadano;
    /**
     * Keeps the timer for the current code's validity so that a reload or onDestroy can cancel it.
     */
    private CountDownTimer cTimer = null;

    /**
     * Read from the "multi" extra; when true, the paged list is shown instead of the single-code
     * view.
     */
    private boolean multiple;

    private RespuestaGetQrBonoApi respuestaQRBono;

    private TextView txtActivo;

    /**
     * Both loaders set this flag according to the same idBono test that picks their endpoint.
     */
    private boolean bonoNominal = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_bono);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Three quarters of the current display width in pixels, so a 1080 px wide screen gives an
        // 810 px square QR code.
        anchoQr = ((int) (displayMetrics.widthPixels * 0.75));

        btnAtras = findViewById(R.id.btn_atras);
        imgQR = findViewById(R.id.img_qr);
        txtNumero = findViewById(R.id.txt_numero);
        txtNombre = findViewById(R.id.txt_nombre);
        btnQr = findViewById(R.id.btn_qr);
        cargando = findViewById(R.id.cargando);
        txtValido = findViewById(R.id.txt_valido);
        txtValido1 = findViewById(R.id.txt_valido1);
        txtValido2 = findViewById(R.id.txt_valido2);
        recyclerQrBonos = findViewById(R.id.recycler_qr_bonos);
        txtNombreCiudadano = findViewById(R.id.txt_nombre_ciudadano);
        txtActivo = findViewById(R.id.txt_activo);


        // The name, spinner and validity texts stay hidden until a single code loads successfully.
        txtNombreCiudadano.setVisibility(View.GONE);
        cargando.setVisibility(View.GONE);
        txtValido.setVisibility(View.GONE);
        txtValido1.setVisibility(View.GONE);
        txtValido2.setVisibility(View.GONE);

        nombre = getIntent().getStringExtra("nombre");
        idAsignacion = getIntent().getStringExtra("idAsignacion");
        multiple = getIntent().getBooleanExtra("multi", false);
        idBono = getIntent().getStringExtra("idBono");

        // The button starts enabled. Later it is greyed out for a nominal voucher that has a
        // validity period, or when the server returns error 924.
        btnQr.setAlpha(1f);
        btnQr.setEnabled(true);

        // When idAsignacion is missing or empty, nothing is requested and the screen shows only
        // the name, if one was passed.
        if (!Funciones.stringNullOrEmpty(idAsignacion)) {
            if (multiple) {
                cargaMultibonos();
            } else {
                txtActivo.setVisibility(View.VISIBLE);
                recyclerQrBonos.setVisibility(View.GONE);
                txtNumero.setText("id: " + idAsignacion);
                cargaQr();
            }
        }
        if (!Funciones.stringNullOrEmpty(nombre)) {
            txtNombre.setText(nombre);
        }

        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Each tap requests the code for the same assignment again and, on success, restarts the
        // countdown.
        btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargaQr();
            }
        });

    }


    /**
     * Switches the layout to the paged recycler, hides the single-code widgets, then fetches every
     * code of the assignment. A null response, or one with error set, shows a toast and closes the
     * activity. A response with no error but a null listaBonos leaves the recycler empty.
     */
    private void cargaMultibonos() {
        txtActivo.setVisibility(View.GONE);
        btnQr.setVisibility(View.GONE);
        imgQR.setVisibility(View.GONE);
        txtNumero.setVisibility(View.GONE);
        recyclerQrBonos.setVisibility(View.VISIBLE);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // These two voucher ids go through the V3 endpoint and are flagged as nominal;
                // every other id uses V2.
                if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                    respuestaAsignaciones = WSRest.asignacionesMultiplesV3(idAsignacion);
                    bonoNominal = true;

                }else{
                    respuestaAsignaciones = WSRest.asignacionesMultiplesV2(idAsignacion);
                    bonoNominal = false;
                }

                QrBonoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (respuestaAsignaciones != null) {
                            if (respuestaAsignaciones.error == null) {
                                if (respuestaAsignaciones.listaBonos != null) {
                                    QRBonosAdapter adapter = new QRBonosAdapter(QrBonoActivity.this, respuestaAsignaciones.listaBonos, idBono);
                                    // The snap helper makes each fling settle on exactly one item,
                                    // so each code fills the view.
                                    PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
                                    pagerSnapHelper.attachToRecyclerView(recyclerQrBonos);  //le añadimos el snap helper aquí
                                    recyclerQrBonos.setAdapter(adapter);
                                    recyclerQrBonos.setLayoutManager(layoutManager);


                                }
                            } else {
                                // This block already runs on the UI thread, so the nested post
                                // only defers the toast and finish to the next message.
                                QrBonoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(QrBonoActivity.this, respuestaAsignaciones.error_mensaje, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });

                            }
                        } else {
                            QrBonoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(QrBonoActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });

                        }
                    }
                });
            }
        }).start();
    }

    private void muestraQRPosicion(int posicion) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (respuestaAsignaciones.listaBonos.get(posicion) != null) {
                    cargando.setVisibility(View.GONE);
                    if (respuestaQRBono.tipoQr.equals("interbus")) {
                        bmQr = Funciones.generateQrBus(respuestaQRBono.qr, anchoQr, anchoQr);
                    } else {
                        bmQr = Funciones.generateQr(respuestaQRBono.qr, anchoQr, anchoQr);

                    }

                    imgQR.setImageBitmap(bmQr);
                    txtNumero.setText("id: " + respuestaAsignaciones.listaBonos.get(posicion).idBono);

                } else {
                    cargando.setVisibility(View.GONE);
                    Toast.makeText(QrBonoActivity.this, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the spinner, fetches the code on a worker thread from the endpoint chosen by idBono,
     * and renders it on the UI thread. A tipoQr of "interbus" is drawn with generateQrBus, and any
     * other type with generateQr. On success the citizen's full name from SplashActivity.ciudadano
     * appears under the code.
     */
    private void cargaQr() {
        cargando.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                    respuestaQRBono = WSRest.getQrBonoApiV2(QrBonoActivity.this, idAsignacion);
                    bonoNominal = true;

                }else{
                    respuestaQRBono = WSRest.getQrBonoApi(QrBonoActivity.this, idAsignacion);
                    bonoNominal = false;
                }

                QrBonoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (respuestaQRBono.error == null) {

                            cargando.setVisibility(View.GONE);
                            if (respuestaQRBono.tipoQr.equals("interbus")) {
                                bmQr = Funciones.generateQrBus(respuestaQRBono.qr, anchoQr, anchoQr);
                            } else {
                                bmQr = Funciones.generateQr(respuestaQRBono.qr, anchoQr, anchoQr);

                            }


                            imgQR.setImageBitmap(bmQr);
                            txtNombreCiudadano.setText(SplashActivity.ciudadano.getNombre() + " " + SplashActivity.ciudadano.getApellidos());
                            txtNombreCiudadano.setVisibility(View.VISIBLE);

                            // When validez is 0, the validity texts are hidden and no timer is
                            // started.
                            if (respuestaQRBono.validez != 0) {
                                txtValido.setVisibility(View.VISIBLE);
                                txtValido1.setVisibility(View.VISIBLE);
                                txtValido2.setVisibility(View.VISIBLE);


                                //si es bono nominal
                                if (idBono.equals("BN0005") || idBono.equals("BN0004")) {
                                    btnQr.setAlpha(0.3f);
                                    btnQr.setEnabled(false);
                                    Date fechaQr =  Funciones.dateTimeStringToDate(respuestaQRBono.fechaExpiracion);
                                    Date fechaActual = new Date();
                                    long difMilis = fechaQr.getTime() -  fechaActual.getTime();

                                    cargaTemporizador(difMilis);

                                } else {
                                    // Other vouchers count down validez minutes, so validez 5
                                    // gives 5 * 60000 = 300000 ms.
                                    cargaTemporizador(respuestaQRBono.validez * 60000);

                                }

                            } else {
                                txtValido.setVisibility(View.GONE);
                                txtValido1.setVisibility(View.GONE);
                                txtValido2.setVisibility(View.GONE);
                            }

                        } else {


                            // Error 924 also disables the refresh button. Every error hides the
                            // spinner and shows the generic toast.
                            if (respuestaQRBono.error.equals("924")){
                                btnQr.setAlpha(0.3f);
                                btnQr.setEnabled(false);
                            }

                            cargando.setVisibility(View.GONE);
                            Toast.makeText(QrBonoActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }
        }).start();

    }


    /**
     * Cancels any running timer before starting a new one, so repeated loads never leave two
     * timers updating txtValido. The timer ticks every second, writing the remaining time as
     * minutes:seconds, and closes the activity when it finishes. A zero or negative duration
     * finishes at once, so an already expired code closes the screen right away.
     */
    public void cargaTemporizador(long milis) {
        if (cTimer != null) {
            cTimer.cancel();
        }
        cTimer = new CountDownTimer(milis, 1000) {
            public void onTick(long millisUntilFinished) {
                int segundosTotal = (int) (millisUntilFinished / 1000);

                int minutos = (segundosTotal) / 60;
                // The variable milis holds the seconds part, padded with a zero below 10. For
                // example, 125000 ms left is 125 s, shown as 2:05.
                int milis = (segundosTotal) % 60;
                if (milis >= 10) {
                    txtValido.setText(minutos + ":" + milis);

                } else {
                    txtValido.setText(minutos + ":0" + milis);

                }



            }

            public void onFinish() {
                finish();
            }
        }.start();

    }

    /**
     * Cancels the countdown so that it cannot call finish or touch views after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cTimer != null) {
            cTimer.cancel();
        }


    }
}
