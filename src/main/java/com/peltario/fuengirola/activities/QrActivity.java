/*
 * Shows a QR code built from the "qr" intent extra, sized as a square three quarters as wide as
 * the width stored in MainActivity.screenWidth.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;

public class QrActivity extends BaseActivity {

    private ImageView imgQr;
    private String qr;

    private int anchoQr = (int) (MainActivity.screenWidth * 0.75);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        // FLAG_SECURE blocks screenshots and keeps the window's content out of the recent-apps
        // previews.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        imgQr = findViewById(R.id.img_qr);

        qr = getIntent().getStringExtra("qr");

        imgQr.setImageBitmap(Funciones.generateQr(qr, anchoQr, anchoQr));

    }
}
