/*
 * Shows one agenda event passed in through intent extras: title, date, lead text, an HTML
 * description in a WebView, an image carousel, and buttons for the event link, map directions and
 * a favourite toggle. onCreate reads all the extras into fields before binding any view. It then
 * sets each view's visibility from whether its value is present, and the listeners and the
 * carousel later read those same fields. The favourite button keeps its icon in step with
 * DBFavoritos by checking it on load and again on each tap, keyed by the event id and the type
 * "agenda". The map button checks, in order, the app's own location option, the runtime
 * permission, the GPS provider and the location mode before it opens directions.
 */
package com.peltario.fuengirola.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AgendaDetalleActivity extends BaseActivity {

    /**
     * Request code sent with the fine-location permission request from the map button, so the
     * permission result can be matched to that request.
     */
    private static final int PERMISSIONS_REQUEST = 2505;
    private TextView txtTitulo;
    private TextView txtDescripcion;
    private TextView txtFecha;
    private TextView txtEntradilla;
    private WebView wvDescripcion;
    private ImageView imgEvento;
    private Button btnEnlace;
    private Button btnMapa;
    private Pie mPie;
    private Toolbar toolbar;
    private String titulo;
    private String descripcion;
    private String imagen;
    private String fecha;
    private String entradilla;
    /**
     * Both coordinates default to -1 when their extra is missing, and that -1 is what later hides
     * the map button.
     */
    private double latitud;
    private double longitud;
    private String link;
    /**
     * Holds image file names rather than full URLs: the carousel and the full-screen viewer both
     * prepend a base URL from VariablesGlobales.
     */
    private String[] imagenes;
    private String id;
    private CarouselView carouselImagenes;
    private ImageButton btnFavorito;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_agenda_detalle);

        titulo = (getIntent().getStringExtra(getString(R.string.titulo)));
        descripcion = (getIntent().getStringExtra(getString(R.string.descripcion)));
        imagen = (getIntent().getStringExtra(getString(R.string.imagen)));
        fecha = (getIntent().getStringExtra(getString(R.string.fecha)));
        entradilla = (getIntent().getStringExtra(getString(R.string.entradilla)));
        latitud = (getIntent().getDoubleExtra(getString(R.string.latitud), -1));
        longitud = (getIntent().getDoubleExtra(getString(R.string.longitud), -1));
        link = (getIntent().getStringExtra(getString(R.string.link)));
        // imagenes is used without a null check here and in the listeners, so the caller has to
        // send an array, which may be empty.
        imagenes = getIntent().getStringArrayExtra(getString(R.string.imagenes));
        id = (getIntent().getStringExtra("id"));

        // Drops the last three characters of fecha for display, so a 19-character value keeps its
        // first 16. fecha must therefore be present and at least three characters long, or
        // substring throws. The untrimmed value is still what the favourite stores as a date.
        final String fechaTexto = fecha.substring(0, fecha.length() - 3);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.AGENDA));

        txtTitulo = (TextView) findViewById(R.id.txt_titulo);
        txtDescripcion = (TextView) findViewById(R.id.txt_descripcion);
        imgEvento = (ImageView) findViewById(R.id.img_evento);
        txtFecha = (TextView) findViewById(R.id.txt_fecha);
        btnEnlace = (Button) findViewById(R.id.btn_enlace);
        btnMapa = (Button) findViewById(R.id.btn_mapa);
        txtEntradilla = (TextView) findViewById(R.id.txt_entradilla);
        carouselImagenes = (CarouselView) findViewById(R.id.carousel_imagenes);
        wvDescripcion = (WebView) findViewById(R.id.webview_descripcion);
        btnFavorito = (ImageButton) findViewById(R.id.btn_favorito);

        // A single DBFavoritos instance serves both the initial check and the click listener,
        // which captures it as final.
        final DBFavoritos db = new DBFavoritos(this);

        // A non-null result means the event is already saved: it gets the filled icon, and the
        // outline icon otherwise.
        if (db.getFavorito(String.valueOf(id), "agenda") != null) {
            btnFavorito.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_favorito_act));
        } else {
            btnFavorito.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_favorito));
        }

        btnFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is queried again on every tap instead of keeping a flag, so the
                // toggle always acts on the stored state.
                if (db.getFavorito(String.valueOf(id), "agenda") != null) {
                    db.borraFavorito(String.valueOf(id), "agenda");
                    btnFavorito.setBackground(ContextCompat.getDrawable(AgendaDetalleActivity.this, R.drawable.ic_favorito));
                } else {
                    // -1 stays as the failure value when addFavorito throws. Both an IOException
                    // and a -1 return therefore end in the generic error toast, and the icon is
                    // left unchanged.
                    long id_fav = -1;
                    try {
                        // Uses the first image as the favourite's picture, or an empty one when
                        // imagenes has no entries.
                        id_fav = db.addFavorito(AgendaDetalleActivity.this, String.valueOf(id), "agenda", titulo, imagenes.length > 0 ? imagenes[0] : "", Funciones.WSStringToDate2(fecha),
                                String.valueOf(latitud), String.valueOf(longitud));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (id_fav == -1) {
                        Toast.makeText(AgendaDetalleActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                    } else {
                        btnFavorito.setBackground(ContextCompat.getDrawable(AgendaDetalleActivity.this, R.drawable.ic_favorito_act));
                    }
                }
            }
        });
        // The plain TextView is hidden because the description is rendered in the WebView at the
        // end of onCreate.
        txtDescripcion.setVisibility(View.GONE);

        // An empty array hides the carousel with INVISIBLE, which keeps its space in the layout,
        // unlike the GONE used for the other empty fields.
        if (imagenes.length != 0) {
            cargaCarousel();
            carouselImagenes.setVisibility(View.VISIBLE);
        } else {
            carouselImagenes.setVisibility(View.INVISIBLE);
        }

        if (!Funciones.stringNullOrEmpty(fechaTexto)) {
            txtFecha.setText(fechaTexto);
            txtFecha.setVisibility(View.VISIBLE);
        } else {
            txtFecha.setVisibility(View.GONE);
        }

        if (!Funciones.stringNullOrEmpty(entradilla)) {
            txtEntradilla.setText(entradilla);
            txtEntradilla.setVisibility(View.VISIBLE);
        } else {
            txtEntradilla.setVisibility(View.GONE);
        }

        // Either coordinate left at its -1 default hides the map button.
        if (latitud != -1 && longitud != -1) {
            btnMapa.setVisibility(View.VISIBLE);
        } else {
            btnMapa.setVisibility(View.GONE);
        }

        if (Funciones.stringNullOrEmpty(link)) {
            btnEnlace.setVisibility(View.GONE);
        } else {
            btnEnlace.setVisibility(View.VISIBLE);
        }

        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is opened only if it matches Android's WEB_URL pattern. A link that
                // doesn't match, and a VIEW intent that no app can handle, both show the
                // problema_url text followed by the link.
                if (Patterns.WEB_URL.matcher(link).matches()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(AgendaDetalleActivity.this, getString(R.string.problema_url) + link, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AgendaDetalleActivity.this, getString(R.string.problema_url) + link, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two separate checks apply: permisoLocalizacion is the app's own option, with a
                // dialog leading to OpcionesActivity when it is off. The Android runtime
                // permission is checked only after that option passes.
                if (VariablesGlobales.DatosGenerales.permisoLocalizacion) {
                    if (ContextCompat.checkSelfPermission(AgendaDetalleActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // No tiene permisos, se solicitan.
                        ActivityCompat.requestPermissions(AgendaDetalleActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSIONS_REQUEST);
                    } else {
                        // Tiene permisos, pasamos al procedimiento
                        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        // Only the GPS provider is checked; when it is off, a toast asks the user
                        // to turn on location.
                        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        if (statusOfGPS) {// Si está el GPS activado
                            // Modo de ubicación de alta precisión
                            if (getLocationMode(AgendaDetalleActivity.this) == 3) {
                                // daddr makes the coordinates the directions destination; latitud
                                // 36.5 and longitud -4.6 give "daddr=36.5,-4.6".
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr=" + latitud + "," + longitud));
                                startActivity(intent);
                            } else {
                                // Any other mode, including the 0 that getLocationMode returns
                                // when the setting can't be read, gets a dialog offering the
                                // system location settings; cancelling only closes the dialog.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(AgendaDetalleActivity.this);
                                dialog.setMessage(R.string.ubicacion_modo_precision);
                                dialog.setPositiveButton(R.string.cambiar_configuracion, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                });
                                dialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {

                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            Toast.makeText(AgendaDetalleActivity.this, getString(R.string.activa_ubicacion), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Shown when the app's location option is off: Habilitar opens
                    // OpcionesActivity, and Cancelar only closes the dialog.
                    androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(AgendaDetalleActivity.this);
                    builder1.setTitle("Permiso de localización");
                    builder1.setMessage("Debe habilitar la localización para poder continuar");
                    builder1.setPositiveButton("Habilitar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(AgendaDetalleActivity.this, OpcionesActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder1.show();
                }
            }
        });

        txtTitulo.setText(titulo);
        // No base URL is given, so the HTML is loaded as it is, and descripcion must be non-null.
        // Each exact "<p>" tag gets inline justification, so "<p>Hola</p>" becomes "<p
        // style='text-align: justify;'>Hola</p>"; tags with attributes, such as "<p class='x'>",
        // are left alone.
        wvDescripcion.loadDataWithBaseURL(null, descripcion.replace("<p>", "<p style='text-align: justify;'>"), "text/html", "UTF-8", null);
    }

    /**
     * Installs the image listener, then sets the page count to the array length; the carousel
     * calls the listener with positions 0 to imagenes.length - 1.
     */
    private void cargaCarousel() {
        carouselImagenes.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(final int position, ImageView imageView) {
                // Carousel pages ask for the image at a size derived from the screen width,
                // truncated to an int, while the full-screen viewer asks with 0. Picasso shows
                // no_foto while the image loads.
                Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes((int) (MainActivity.screenWidth + 0.8))
                        + imagenes[position]).placeholder(R.drawable.no_foto).into(imageView);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole array along with the tapped image's URL, so the viewer
                        // receives every image and not just this one.
                        Intent intent = new Intent(AgendaDetalleActivity.this, ImageFullActivity.class);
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
     * Returns the Settings.Secure location mode, or 0 when the setting is missing; the map button
     * compares the result with 3.
     */
    public int getLocationMode(Context context) {
        try {
            return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Downloads one bitmap from the first URL on a background thread and puts it in the given
     * ImageView, falling back to no_foto.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Any exception while opening or reading the URL is logged and leaves bitmap null, and an
         * undecodable stream also yields null.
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

        protected void onPostExecute(Bitmap result) {
            // Sets the result first and then replaces a null bitmap with the no_foto drawable.
            bmImage.setImageBitmap(result);
            if (result == null)
                bmImage.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
        }
    }
}
