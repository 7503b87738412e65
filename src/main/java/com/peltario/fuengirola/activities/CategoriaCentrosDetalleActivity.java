/*
 * A screen that shows one centre's details from intent extras: title, optional lead text, HTML
 * description, image, link button and map button. onCreate reads every extra into fields once.
 * Each optional part is then shown or hidden depending on whether its extra arrived, and the two
 * click listeners read those same fields later. The image address joins the global image base for
 * the screen width with the image name.
 */
package com.peltario.fuengirola.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.Fragments.MapaSimpleFragment;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

/**
 * Detail of one municipal centre, built from the extras CategoriaCentrosAdapter sends. The
 * category name is the title of the toolbar.
 */
public class CategoriaCentrosDetalleActivity extends BaseActivity {

    private Toolbar toolbar;
    private Pie mPie;

    private TextView txtTitulo;
    private TextView txtEntradilla;
    private TextView txtDescripcion;
    private ImageView imgImagen;
    private Button btnEnlace;
    private ImageButton btnMapa;

    private String titulo;
    private String descripcion;
    private String enlace;
    private String categoria;
    private double latitud;
    private double longitud;
    private String entradilla;
    private String imagen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fade animations for the transition into this screen, right after super.onCreate
        // and before the content view is set.
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_categoria_centros_detalle);

        // A missing string extra comes back null and a missing coordinate comes back as 0. The
        // visibility checks below treat both as absent.
        titulo = getIntent().getStringExtra("titulo");
        descripcion = getIntent().getStringExtra("descripcion");
        enlace = getIntent().getStringExtra("enlace");
        categoria = getIntent().getStringExtra("categoria");
        latitud = getIntent().getDoubleExtra("latitud", 0);
        longitud = getIntent().getDoubleExtra("longitud", 0);
        entradilla = getIntent().getStringExtra("entradilla");
        imagen = getIntent().getStringExtra("imagen");

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, categoria);

        txtTitulo = findViewById(R.id.txt_titulo);
        txtEntradilla = findViewById(R.id.txt_entradilla);
        txtDescripcion = findViewById(R.id.txt_descripcion);
        imgImagen = findViewById(R.id.img_imagen);
        btnEnlace = findViewById(R.id.btn_enlace);
        btnMapa = findViewById(R.id.btn_mapa);

        // The title is set without a check, so a missing title leaves the text view empty.
        txtTitulo.setText(titulo);

        if (!Funciones.stringNullOrEmpty(entradilla)) {
            txtEntradilla.setText(entradilla);
            txtEntradilla.setVisibility(View.VISIBLE);
        } else {
            txtEntradilla.setVisibility(View.GONE);
        }

        if (!Funciones.stringNullOrEmpty(descripcion)) {
            // The description is HTML; compact mode separates block elements with single line
            // breaks.
            txtDescripcion.setText(Html.fromHtml(descripcion, Html.FROM_HTML_MODE_COMPACT));
            txtDescripcion.setVisibility(View.VISIBLE);
        } else {
            txtDescripcion.setVisibility(View.GONE);
        }

        // The adapter leaves out "imagen" when the centre has no images.
        if (!Funciones.stringNullOrEmpty(imagen)) {
            // The width picks a resized image. With screenWidth 0 the base ends in /imagenes/, so
            // the original is loaded. The no_foto drawable shows while the image loads.
            Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes(MainActivity.screenWidth) + imagen).placeholder(R.drawable.no_foto).into(imgImagen);
            imgImagen.setVisibility(View.VISIBLE);
        } else {
            imgImagen.setVisibility(View.GONE);
        }

        // The button appears only when a link arrived, and its listener below opens that same
        // field.
        if (!Funciones.stringNullOrEmpty(enlace)) {
            btnEnlace.setVisibility(View.VISIBLE);
        } else {
            btnEnlace.setVisibility(View.GONE);
        }

        // A centre without coordinates arrives with 0.0 for both, and then has no map.
        if (latitud != 0 || longitud != 0) {
            btnMapa.setVisibility(View.VISIBLE);
        } else {
            btnMapa.setVisibility(View.GONE);
        }

        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The link opens in whatever app handles ACTION_VIEW for the parsed URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(enlace)));
                } catch (ActivityNotFoundException anfe) {
                    // When no app can open the link, a short toast shows the error text followed
                    // by the link itself.
                    Toast.makeText(CategoriaCentrosDetalleActivity.this, getResources().getString(R.string.problema_acceder_url) + enlace, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen gets the centre's title as its name, the lead text as its footer,
                // and both coordinates. The button only shows when at least one coordinate is
                // non-zero.
                Intent intent = new Intent(CategoriaCentrosDetalleActivity.this, MapaSimpleFragment.class);
                intent.putExtra("nombre", titulo);
                intent.putExtra("pie", entradilla);
                intent.putExtra("latitud", latitud);
                intent.putExtra("longitud", longitud);
                startActivity(intent);
            }
        });
    }
}
