/*
 * Shows the citizen's QR code, built from the "qr" extra, with its number beneath it, at full
 * screen brightness and with screenshots blocked. The screen closes whenever no citizen is loaded
 * in SplashActivity, and the bonos button replaces it with MisBonosActivity.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;

public class QrCiudadanoActivity extends BaseActivity {

    private ImageView imgQr;
    private TextView txtNumero;
    private Button btnCancelar;
    private Button btnBonos;

    private String qr;
    private int anchoQr = (int) (MainActivity.screenWidth * 0.75);

    /**
     * Checked on every resume, so the screen also closes if the citizen is cleared while it is in
     * the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(SplashActivity.ciudadano == null){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_ciudadano);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // A value of 1.0 sets full brightness for this window only, leaving the system setting
        // unchanged.
        layout.screenBrightness = 1.0f;
        getWindow().setAttributes(layout);

        imgQr = findViewById(R.id.img_qr);
        txtNumero = findViewById(R.id.txt_numero);
        btnCancelar = findViewById(R.id.btn_cancelar);
        btnBonos = findViewById(R.id.btn_bonos);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnBonos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent e = new Intent(QrCiudadanoActivity.this, MisBonosActivity.class);
                startActivity(e);
                // Finishing here removes this screen, so pressing back in MisBonosActivity does
                // not return to it.
                finish();
            }
        });

        qr = getIntent().getStringExtra("qr");
        txtNumero.setText("Nº "+qr);
        imgQr.setImageBitmap(Funciones.generateQr(qr, anchoQr, anchoQr));

    }
}
