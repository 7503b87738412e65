/*
 * Pages through the bus QR codes kept in the static SplashActivity.qrsBus list, one at a time,
 * with previous and next buttons and an n/total counter. Each entry shown is drawn as a QR bitmap,
 * and its content is parsed as JSON to show the expiry date. All display widgets start hidden and
 * appear only when the list has at least one entry. The QR button calls cargaQR only while the
 * list holds fewer than five entries; otherwise it shows a toast.
 */
package com.peltario.fuengirola.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.ContenidoQR;
import com.peltario.fuengirola.webservices.modelos.ObjetoRespuestaQr;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QrBusActivity extends BaseActivity {

    private ImageButton btnAtras;
    private Button btnQR;
    private ImageView imgQR;
    private TextView txtNumero;

    private Bitmap bmQr = null;
    private String imei;
    private Date fecha;

    /**
     * Computed when the activity object is constructed, from the width MainActivity stored
     * statically.
     */
    private int anchoQr = (int) (MainActivity.screenWidth * 0.75);
    private ContenidoQR contenidoQR;
    private TextView txtActivo;

    private ImageButton btnAnterior;
    private ImageButton btnSiguiente;
    private TextView txtPosicion;
    /**
     * Index of the entry shown in SplashActivity.qrsBus; the two navigation handlers keep it
     * between 0 and size - 1.
     */
    private int posicionArray = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_bus);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        btnAtras = findViewById(R.id.btn_atras);
        btnQR = findViewById(R.id.btn_qr);
        imgQR = findViewById(R.id.img_qr);
        txtNumero = findViewById(R.id.txt_numero);
        txtActivo = findViewById(R.id.txt_activo);
        btnAnterior = findViewById(R.id.btn_anterior);
        btnSiguiente = findViewById(R.id.btn_siguiente);
        txtPosicion = findViewById(R.id.txt_posicion);

        btnAnterior.setVisibility(View.GONE);
        btnSiguiente.setVisibility(View.GONE);
        txtPosicion.setVisibility(View.GONE);
        imgQR.setVisibility(View.GONE);
        txtNumero.setVisibility(View.GONE);
        txtActivo.setVisibility(View.GONE);

        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing on the first entry.
                if (posicionArray != 0) {
                    posicionArray--;
                    cargaQrInterfaz(SplashActivity.qrsBus.get(posicionArray));
                }
            }
        });
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing on the last entry; with 3 codes, posicionArray can reach 2 at most.
                if (posicionArray < SplashActivity.qrsBus.size() - 1) {
                    posicionArray++;
                    cargaQrInterfaz(SplashActivity.qrsBus.get(posicionArray));

                }
            }
        });

        // With an empty list nothing is drawn and the widgets stay hidden.
        if (SplashActivity.qrsBus.size() != 0)
            cargaQrInterfaz(SplashActivity.qrsBus.get(0));

        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SplashActivity.qrsBus.size() < 5) {
                    cargaQR();
                } else {
                    Toast.makeText(QrBusActivity.this, "Número de qrs excedido", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void cargaQR() {
    }

    /**
     * Makes the code widgets visible, draws the QR as an anchoQr square and sets the counter from
     * posicionArray, so callers must update the index first. It then strips every backslash from
     * contenidoQR, parses the text as JSON and maps it to ContenidoQR to read caducidad. If the
     * JSON parse fails, the exception is printed and the expiry text keeps its previous value.
     */
    private void cargaQrInterfaz(ObjetoRespuestaQr qr) {
        imgQR.setVisibility(View.VISIBLE);
        txtNumero.setVisibility(View.VISIBLE);
        txtActivo.setVisibility(View.VISIBLE);
        btnAnterior.setVisibility(View.VISIBLE);
        btnSiguiente.setVisibility(View.VISIBLE);
        bmQr = Funciones.generateQr(qr.contenidoQR, anchoQr, anchoQr);
        imgQR.setImageBitmap(bmQr);
        txtNumero.setText("Nº " + qr.identificadorQR);
        txtPosicion.setVisibility(View.VISIBLE);
        // The counter is 1-based, so the first of three entries reads 1/3.
        txtPosicion.setText((posicionArray + 1) + "/" + SplashActivity.qrsBus.size());


        try {
            // Removing every backslash turns escaped quotes such as \" into plain quotes before
            // the text is parsed.
            String str = new String(qr.contenidoQR.replace("\\", ""));
            JSONObject object = new JSONObject(str);
            GsonBuilder builder = new GsonBuilder();
            // Any Date field in ContenidoQR is read as day/month/four-digit year.
            builder.setDateFormat("dd/MM/yyyy");
            Gson gson = builder.create();
            contenidoQR = gson.fromJson(object.toString(), ContenidoQR.class);
            txtActivo.setText("Activo hasta: " + contenidoQR.caducidad);
            txtActivo.setVisibility(View.VISIBLE);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
