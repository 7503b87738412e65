/*
 * Displays a payment QR code with its amount, number and the part of the validity string after its
 * first space, taken from the launching Intent's "qr", "importe" and "fechaValidez" extras.
 * onCreate binds the views, secures the window and fills them once. onResume refills them from the
 * same Intent, or closes the screen when SplashActivity.ciudadano is null. The code bitmap is
 * square, with each side anchoQr pixels long.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;

public class QrPagoActivity extends BaseActivity{

    private Button btnCancelar;
    private ImageView imgQr;
    private TextView txtImporte;
    private TextView txtNumero;
    private TextView txtFechaActivo;

    private String qr;
    private String importe;
    private String fechaValidez;

    /**
     * Computed once when the activity object is built, from MainActivity.screenWidth: a width of
     * 1080 gives (int)810.0 = 810 pixels per side.
     */
    private int anchoQr = (int)(MainActivity.screenWidth * 0.75);

    @Override
    protected void onResume() {
        super.onResume();
        // With no citizen loaded, the screen closes instead of showing a code.
        if(SplashActivity.ciudadano != null){
            qr = getIntent().getStringExtra("qr");
            importe = getIntent().getStringExtra("importe");
            fechaValidez = getIntent().getStringExtra("fechaValidez");
            // Keeps only the token after the first space, so "a b" becomes "b". A value with no
            // space makes index 1 throw ArrayIndexOutOfBoundsException.
            fechaValidez = fechaValidez.split(" ")[1];
            txtImporte.setText(importe + " €");
            txtNumero.setText("Nº " + qr);
            txtFechaActivo.setText(getString(R.string.activo_hasta) + fechaValidez);

            imgQr.setImageBitmap(Funciones.generateQr(qr, anchoQr, anchoQr));

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_pago);

        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets only this window's brightness to the maximum, 1, while it is shown.
        params.screenBrightness = 1f;
        getWindow().setAttributes(params);

        imgQr = (ImageView) findViewById(R.id.img_qr);
        txtImporte = (TextView) findViewById(R.id.txt_importe);
        txtNumero = (TextView) findViewById(R.id.txt_numero);
        txtFechaActivo = (TextView) findViewById(R.id.txt_activo);

        btnCancelar = (Button)findViewById(R.id.btn_cancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        qr = getIntent().getStringExtra("qr");
        importe = getIntent().getStringExtra("importe");
        fechaValidez = getIntent().getStringExtra("fechaValidez");
        fechaValidez = fechaValidez.split(" ")[1];
        txtImporte.setText(importe + " €");
        txtNumero.setText("Nº " + qr);
        txtFechaActivo.setText(getResources().getString(R.string.activo_hasta) + fechaValidez);

        imgQr.setImageBitmap(Funciones.generateQr(qr, anchoQr, anchoQr));
    }
}
