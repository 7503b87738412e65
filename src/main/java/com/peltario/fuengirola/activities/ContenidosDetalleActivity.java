/*
 * Shows the detail screen for one content item whose data all arrives as Intent extras. onCreate
 * reads the extras, binds the views, hides each action button whose data is missing or invalid,
 * and wires click handlers for toggling the favourite, sending email, dialling, opening the web
 * link and asking for map directions. The favourite state is never kept in a field: DBFavoritos is
 * queried by id and the type "contenido" at start and again on every click. The description HTML
 * is rendered in a WebView, and any images fill a carousel through Picasso, each page opening a
 * full-screen viewer.
 */
package com.peltario.fuengirola.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.ItemMapa;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ContenidosDetalleActivity extends BaseActivity {

    private TextView txtTitulo;
    private TextView txtDescripcion;
    private ImageView imgImagen;
    private TextView txtFecha;
    private Button btnEnlace;
    private CarouselView carouselImagenes;
    private Button btnMapa;
    private Pie mPie;
    private Toolbar toolbar;
    private String categoria;
    private String titulo;
    private String foto;
    private String link;
    private String entradilla;
    private String descripcion;
    private int orden;
    private boolean mostrar;
    private String latitud;
    private String longitud;
    private String[] imagenes;
    private Button btnCorreo;
    private Button btnTelefono;
    private String correo;
    private String telefono;
    private WebView wvDescripcion;
    private String id;
    private ImageButton btnFavorito;
    /**
     * Static, so one list is shared by every instance of this activity rather than belonging to
     * the one shown.
     */
    public static List<ItemMapa> ubicacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_contenidos_detalle);
        categoria = getIntent().getStringExtra("categoria");
        titulo = getIntent().getStringExtra("titulo");
        foto = getIntent().getStringExtra("foto");
        link = getIntent().getStringExtra("link");
        entradilla = getIntent().getStringExtra("entradilla");
        descripcion = getIntent().getStringExtra("descripcion");
        // The descripcion extra must be present, since replace on null would throw; the exact
        // font-family rule is removed so that CSS text never reaches the page.
        descripcion = descripcion.replace("html{font-family: 'Montserrat', sans-serif;}", "");
        orden = getIntent().getIntExtra("orden", 0);
        mostrar = getIntent().getBooleanExtra("mostrar", true);
        latitud = getIntent().getStringExtra("latitud");
        longitud = getIntent().getStringExtra("longitud");
        // The imagenes array must be present, even if empty, because its length is read below with
        // no null check.
        imagenes = getIntent().getStringArrayExtra("imagenes");
        correo = getIntent().getStringExtra("correo");
        telefono = getIntent().getStringExtra("telefono");
        id = getIntent().getStringExtra("id");

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, titulo);
        txtTitulo = findViewById(R.id.txt_titulo);
        txtDescripcion = findViewById(R.id.txt_descripcion);
        imgImagen = findViewById(R.id.img_imagen);
        txtFecha = findViewById(R.id.txt_fecha);
        btnEnlace = findViewById(R.id.btn_enlace);
        btnMapa = findViewById(R.id.btn_mapa);
        carouselImagenes = findViewById(R.id.carousel_imagenes);
        btnCorreo = findViewById(R.id.btn_mail);
        btnTelefono = findViewById(R.id.btn_tlf);
        wvDescripcion = findViewById(R.id.webview_descripcion);
        btnFavorito = findViewById(R.id.btn_favorito);

        // The plain text view stays hidden; the description is shown through the WebView instead.
        txtDescripcion.setVisibility(View.GONE);
        // Final so the click listener below can capture the same database helper.
        final DBFavoritos db = new DBFavoritos(this);
        // String.valueOf turns a missing id into the text "null", so every item without an id
        // would share that one favourite key.
        if (db.getFavorito(String.valueOf(id), "contenido") == null) {
            btnFavorito.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_favorito));
        } else {
            btnFavorito.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_favorito_act));
        }
        btnFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is read again at click time, so the toggle follows the stored state
                // even if it changed since the screen opened.
                if (db.getFavorito(String.valueOf(id), "contenido") == null) {
                    long addFavorito = 0L;
                    try {
                        // An empty imagenes array stores no image, as the carousel only hides
                        // itself. Missing coordinates are stored as none.
                        addFavorito = db.addFavorito(ContenidosDetalleActivity.this, String.valueOf(id), "contenido", titulo, imagenes.length > 0 ? imagenes[0] : null, null, latitud, longitud);
                    } catch (IOException e) {
                        e.printStackTrace();
                        addFavorito = -1L;
                    }
                    // A result of -1, whether returned by addFavorito or set after an IOException,
                    // shows the generic error and leaves the icon unchanged.
                    if (addFavorito == -1) {
                        Toast.makeText(ContenidosDetalleActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                    } else {
                        btnFavorito.setBackground(ContextCompat.getDrawable(ContenidosDetalleActivity.this, R.drawable.ic_favorito_act));
                    }
                } else {
                    // The result of the delete is not checked; the icon goes back to the empty
                    // state regardless.
                    db.borraFavorito(String.valueOf(id), "contenido");
                    btnFavorito.setBackground(ContextCompat.getDrawable(ContenidosDetalleActivity.this, R.drawable.ic_favorito));
                }
            }
        });

        // Directions need both coordinates, so the button is hidden when either one is null or
        // empty.
        if (Funciones.stringNullOrEmpty(latitud) || Funciones.stringNullOrEmpty(longitud)) {
            btnMapa.setVisibility(View.GONE);
        }

        // The link has to pass the same Patterns.WEB_URL check used in the click handler, so an
        // invalid link never shows a button.
        if (Funciones.stringNullOrEmpty(link) || !Patterns.WEB_URL.matcher(link).matches()) {
            btnEnlace.setVisibility(View.GONE);
        }

        if (Funciones.stringNullOrEmpty(correo)) {
            btnCorreo.setVisibility(View.GONE);
        } else {
            btnCorreo.setVisibility(View.VISIBLE);
        }

        if (Funciones.stringNullOrEmpty(telefono)) {
            btnTelefono.setVisibility(View.GONE);
        } else {
            btnTelefono.setVisibility(View.VISIBLE);
        }

        // With no images the carousel is hidden and never configured, so cargaCarousel only runs
        // when imagenes[0] exists.
        if (imagenes.length == 0) {
            carouselImagenes.setVisibility(View.GONE);
        } else {
            cargaCarousel();
            carouselImagenes.setVisibility(View.VISIBLE);
        }

        // The lead text goes in the title view; the titulo extra is shown only in the toolbar.
        if (!Funciones.stringNullOrEmpty(entradilla)) {
            txtTitulo.setVisibility(View.VISIBLE);
            txtTitulo.setText(entradilla);
        } else {
            txtTitulo.setVisibility(View.GONE);
        }

        // The regex matches a backslash followed by a double quote and replaces the pair with a
        // bare quote, so <a href=\"x\"> becomes <a href="x"> and the attribute parses as HTML.
        String infoWeb = descripcion.replaceAll("\\\\\"", "\"");
        // Only the exact tag <p> is rewritten; a tag such as <p class='a'> keeps its own
        // alignment.
        infoWeb = infoWeb.replace("<p>", "<p style='text-align: justify;'>");
        // A null base URL leaves relative links and image paths in the HTML with no base to
        // resolve against.
        wvDescripcion.loadDataWithBaseURL(null, infoWeb, "text/html", "UTF-8", null);

        btnCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message/rfc822 type narrows the chooser to apps that can handle email, and
                // EXTRA_EMAIL takes an array even for a single address.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{correo});
                try {
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.enviar_mail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ContenidosDetalleActivity.this, getResources().getString(R.string.no_hay_aplicaciones_compatibles), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is involved.
                if (!telefono.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: " + telefono));
                    startActivity(intent);
                }
            }
        });

        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is only visible when the link passed both checks in onCreate, and the
                // checks are repeated here before launching.
                if (!Funciones.stringNullOrEmpty(link)) {

                    if (Patterns.WEB_URL.matcher(link).matches()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(ContenidosDetalleActivity.this, getResources().getString(R.string.problema_acceder_url) + link, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ContenidosDetalleActivity.this, getResources().getString(R.string.problema_acceder_url) + link, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Directions depend on the global location-permission flag; without it, a dialog
                // offers to open OpcionesActivity, and Cancelar only dismisses the dialog.
                if (VariablesGlobales.DatosGenerales.permisoLocalizacion) {
                    if (!Funciones.stringNullOrEmpty(latitud) && !Funciones.stringNullOrEmpty(longitud)) {
                        // The daddr parameter sets the destination from the coordinates, so
                        // latitud "36.54" and longitud "-4.62" give ...daddr=36.54,-4.62.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitud + "," + longitud));
                        startActivity(intent);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ContenidosDetalleActivity.this);
                    builder.setTitle("Permiso de localización");
                    builder.setMessage("Debe habilitar la localización para poder continuar");
                    builder.setPositiveButton("Habilitar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intentSettings = new Intent(ContenidosDetalleActivity.this, OpcionesActivity.class);
                            startActivity(intentSettings);
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Registers how each carousel page is filled and then sets the page count to the number of
     * image names, so positions run from 0 to imagenes.length - 1.
     */
    private void cargaCarousel() {
        carouselImagenes.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(final int position, ImageView imageView) {
                // The thumbnail URL is the image base for the current screen width followed by the
                // image name, with no_foto shown until Picasso finishes loading.
                Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes(MainActivity.screenWidth) + imagenes[position]).placeholder(R.drawable.no_foto).into(imageView);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ContenidosDetalleActivity.this, ImageFullActivity.class);
                        // Uses the base from getUrlImagenes(0) rather than the screen width, and
                        // passes the title and the whole array along with the chosen URL.
                        intent.putExtra("url", VariablesGlobales.DatosGenerales.getUrlImagenes(0) + imagenes[position]);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("imagenes", imagenes);
                        startActivity(intent);
                    }
                });
            }
        });
        carouselImagenes.setPageCount(imagenes.length);
    }

    /**
     * Downloads one bitmap on a background thread and puts it into the given ImageView, falling
     * back to the no_foto drawable when nothing could be decoded.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used; a malformed URL, a network error or an undecodable stream
         * all leave the result null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread; the view is first cleared with the null bitmap, then the
         * placeholder replaces it when the download failed.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            if (result == null) {
                bmImage.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
            }
        }
    }
}
