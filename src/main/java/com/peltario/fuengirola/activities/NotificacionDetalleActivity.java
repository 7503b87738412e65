/*
 * Shows one notification from Intent extras: title in the toolbar and a text view, the date, an
 * optional image loaded with Picasso, and the HTML description in a WebView. The link button
 * appears only when the "link" extra is non-empty and hands that link to ACTION_VIEW.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

public class NotificacionDetalleActivity extends BaseActivity {

    private ImageView imgImagen;
    private TextView txtTitulo, txtFecha;
    private WebView wvDescripcion;
    private Button btnEnlace;
    private Pie mPie;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacion_detalle);

        imgImagen = findViewById(R.id.img_imagen);
        txtTitulo = findViewById(R.id.txt_titulo);
        wvDescripcion = findViewById(R.id.wv_descripcion);
        txtFecha = findViewById(R.id.txt_fecha);
        btnEnlace = findViewById(R.id.btn_link);

        final String imagen = this.getIntent().getStringExtra("imagen");
        String titulo = this.getIntent().getStringExtra("titulo");
        String descripcion = this.getIntent().getStringExtra("descripcion");
        String fecha = this.getIntent().getStringExtra("fecha");
        final String link = this.getIntent().getStringExtra("link");
        this.getIntent().getStringExtra("idNotificacion");

        // Obtenemos la toolbar
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, titulo);

        // Funciones.stringNullOrEmpty decides visibility, so a missing extra and an empty string
        // both hide the button.
        if(! Funciones.stringNullOrEmpty(link)) {
            btnEnlace.setVisibility(View.VISIBLE);
        } else {
            btnEnlace.setVisibility(View.GONE);
        }

        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abrimos el link desde el navegador
                Intent i = new Intent(Intent.ACTION_VIEW);
                // A GONE button receives no taps, so this runs only when the link was non-empty.
                i.setData(Uri.parse(link));
                startActivity(i);
            }
        });

        // With no image extra, Picasso is skipped; otherwise no_foto shows until the download
        // finishes.
        if(!Funciones.stringNullOrEmpty(imagen)) {
            Picasso.get().load(imagen).placeholder(R.drawable.no_foto).into(imgImagen);
        }

        txtTitulo.setText(titulo);
        // With a null base URL the description is rendered as standalone HTML, read as UTF-8.
        wvDescripcion.loadDataWithBaseURL(null, descripcion, "text/html", "UTF-8", null);
        txtFecha.setText(fecha);
    }

}
