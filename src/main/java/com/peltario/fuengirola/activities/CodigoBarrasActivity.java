/*
 * Shows the barcode bitmap held in MainActivity's static field over the full screen; tapping the
 * image finishes the screen.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peltario.fuengirola.R;

/**
 * Shows the card's barcode, MainActivity.bmCodigoBarras, over the whole screen. A tap closes it.
 */
public class CodigoBarrasActivity extends BaseActivity {

    private ImageView imgBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codigo_barras);

        imgBarcode = findViewById(R.id.img_barcode);
        // The bitmap is read once in onCreate, so it must be set before this screen starts; a
        // later change does not show here.
        imgBarcode.setImageBitmap(MainActivity.bmCodigoBarras);
        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
