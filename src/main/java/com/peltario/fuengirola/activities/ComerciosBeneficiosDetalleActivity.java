/*
 * Shows the detail screen for one associated business and its benefits, filling every view in
 * onCreate from the Intent extras it was started with. Each optional value (link, mail, phone,
 * address, hours, description, benefits, images) either hides its view or fills it. A favourite
 * button toggles a row in DBFavoritos keyed by the id and the type "comercio", re-reading the
 * database on each tap. The mail, phone and link buttons hand off to other apps. The map button
 * opens a route only after passing, in order, an app-level location flag, a coordinates check, the
 * runtime permission, the GPS provider state and the high-accuracy location mode.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.BeneficiosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.modelos.CentroAsociado;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ComerciosBeneficiosDetalleActivity extends BaseActivity
{
    private Toolbar toolbar;
    private ImageView imagenCentro;
    private TextView txtTitulo;
    private TextView txtDireccion;
    private TextView txtHorario;
    private TextView txtDescripcion;
    private RecyclerView recyclerBeneficios;
    /**
     * Built when the activity object is created, but only attached to the recycler when there is
     * at least one benefit to show.
     */
    private RecyclerView.LayoutManager layoutVertical = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private TextView txtBeneficios;
    private Button btnMapa;
    private Button btnEnlace;
    private Button  btnCorreo;
    private Button   btnTelefono;

    /**
     * Falls back to -1 when the extra is absent; it is turned into a string and paired with
     * "comercio" as the favourites key.
     */
    private int id;
    private String titulo;
    private String[] imagenes;
    private String enlace;
    private String telefono;
    private String direccion;
    private String mail;
    private String horario;
    private String texto;
    /**
     * Both coordinates default to 0 when missing, and the map button treats 0 on either axis as
     * "no location".
     */
    private double latitud;
    private double longitud;
    private CarouselView carouselImagenes;

    /**
     * A null or empty list keeps the benefits heading and recycler hidden.
     */
    private ArrayList<CentroAsociado.BeneficioComercio> beneficios;

    /**
     * Request code handed to requestPermissions so the permission result can be matched to this
     * screen's location request.
     */
    private static final int PERMISSIONS_REQUEST   = 2505;
    private ImageButton btnFavorito;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comercios_beneficios_detalle);

        imagenCentro     = (ImageView)  findViewById(R.id.img_centro);
        txtTitulo        = (TextView)   findViewById(R.id.txt_titulo);
        txtDireccion     = (TextView)   findViewById(R.id.txt_tip1);
        txtHorario       = (TextView)   findViewById(R.id.txt_tip2);
        txtDescripcion   = (TextView)   findViewById(R.id.txt_descripcion);
        recyclerBeneficios = (RecyclerView) findViewById(R.id.recycler_beneficios);
        txtBeneficios    = (TextView) findViewById(R.id.txt_beneficios);
        btnMapa          = (Button)   findViewById(R.id.btn_mapa);
        btnEnlace        = (Button)   findViewById(R.id.btn_enlace);
        btnCorreo        = (Button)   findViewById(R.id.btn_mail);
        btnTelefono      = (Button)   findViewById(R.id.btn_tlf);
        btnFavorito     = findViewById(R.id.btn_favorito);



        // Any string or array extra may be null; each display step below checks its value before
        // using it.
        id               = getIntent().getIntExtra("id", -1);
        titulo           = getIntent().getStringExtra("titulo");
        imagenes         = getIntent().getStringArrayExtra("imagenes");
        enlace           = getIntent().getStringExtra("enlace");
        mail             = getIntent().getStringExtra("mail");
        telefono         = getIntent().getStringExtra("telefono");
        direccion        = getIntent().getStringExtra("direccion");
        horario          = getIntent().getStringExtra("horario");
        texto            = getIntent().getStringExtra("texto");
        latitud = getIntent().getDoubleExtra("latitud", 0);
        longitud = getIntent().getDoubleExtra("longitud", 0);
        // Unchecked cast: the extra must be an ArrayList, and its elements are only type-checked
        // when the adapter reads them.
        beneficios = (ArrayList<CentroAsociado.BeneficioComercio>) getIntent().getSerializableExtra("beneficios");

        toolbar = Toolbar.getToolbar(this , titulo);
        txtTitulo.setText(titulo);

        // Final so the click listener below can share the same database helper used for the
        // initial icon.
        final DBFavoritos db = new DBFavoritos(this);

        // A null lookup means the business is not stored yet, so the empty favourite icon is
        // shown.
        if(db.getFavorito(String.valueOf(id), "comercio") == null)
        {
            btnFavorito.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_favorito));
        }
        else
        {
            btnFavorito.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_favorito_act));
        }

        btnFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries the database on every tap instead of keeping a local flag, so the toggle
                // always follows what is stored.
                if(db.getFavorito(String.valueOf(id), "comercio") == null)
                {
                    // Stays -1 if addFavorito throws, so both a failed insert and an IOException
                    // lead to the error toast.
                    long value = -1;

                    try
                    {
                         // Stores only the first image, or null when there are none, and the
                         // coordinates as text, e.g. 36.54 becomes "36.54".
                         value = db.addFavorito(ComerciosBeneficiosDetalleActivity.this, String.valueOf(id), "comercio", titulo, (imagenes == null || imagenes.length == 0) ? null : imagenes[0], null, String.valueOf(latitud), String.valueOf(longitud));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if(value == -1)
                    {
                        Toast.makeText(ComerciosBeneficiosDetalleActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        btnFavorito.setBackground(ContextCompat.getDrawable(ComerciosBeneficiosDetalleActivity.this, R.drawable.ic_favorito_act));
                    }
                }
                else
                {
                    // The delete result is not checked; the icon is reset to empty in every case.
                    db.borraFavorito(String.valueOf(id), "comercio");
                    btnFavorito.setBackground(ContextCompat.getDrawable(ComerciosBeneficiosDetalleActivity.this, R.drawable.ic_favorito));
                }

            }
        });


        // With no images the header keeps its layout default and gets no click listener, so it
        // cannot open the full-screen viewer.
        if(imagenes == null || imagenes.length == 0)
        {

        }
        else
        {
            // Requests a size of 70% of the screen width, e.g. 1080 px gives (int)(756.0) = 756,
            // and shows no_foto while loading.
            Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes((int)(MainActivity.screenWidth * 0.7)) + imagenes[0]).placeholder(R.drawable.no_foto).into(imagenCentro);

            imagenCentro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ComerciosBeneficiosDetalleActivity.this, ImageFullActivity.class);
                    // The full-screen viewer gets the first image with size argument 0 plus the
                    // whole array.
                    intent.putExtra("url", VariablesGlobales.DatosGenerales.getUrlImagenes(0) + imagenes[0]);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("imagenes", imagenes);
                    startActivity(intent);
                }
            });
        }


        // Each action button is shown only when its value is non-empty, so its click handler below
        // can rely on that value being present.
        if(Funciones.stringNullOrEmpty(enlace))
        {
            btnEnlace.setVisibility(View.GONE);
        }
        else
        {
            btnEnlace.setVisibility(View.VISIBLE);
        }

        if(Funciones.stringNullOrEmpty(mail))
        {
            btnCorreo.setVisibility(View.GONE);
        }
        else
        {
            btnCorreo.setVisibility(View.VISIBLE);
        }

        if(Funciones.stringNullOrEmpty(telefono))
        {
            btnTelefono.setVisibility(View.GONE);
        }
        else
        {
            btnTelefono.setVisibility(View.VISIBLE);
        }

        // Address, hours and description are parsed as HTML; an empty value hides its view
        // instead.
        if(Funciones.stringNullOrEmpty(direccion))
        {
            txtDireccion.setVisibility(View.GONE);
        }
        else
        {
            txtDireccion.setText(Html.fromHtml(direccion));
        }

        if(Funciones.stringNullOrEmpty(horario))
        {
            txtHorario.setVisibility(View.GONE);
        }
        else
        {
            txtHorario.setText(Html.fromHtml(horario));
        }

        if(Funciones.stringNullOrEmpty(texto))
        {
            txtDescripcion.setVisibility(View.GONE);
        }
        else
        {
            // Removes that exact CSS rule text before parsing so it does not appear in the
            // description; any other spelling of the rule is left in.
            txtDescripcion.setText(Html.fromHtml(texto.replace("html{font-family: 'Montserrat', sans-serif;}", "")));
        }

       // Hidden by default and shown only when the list has entries.
       recyclerBeneficios.setVisibility(View.GONE);
       txtBeneficios.setVisibility(View.GONE);
           if(beneficios == null || beneficios.size() == 0)
           {

           }
           else
           {
              recyclerBeneficios.setVisibility(View.VISIBLE);
              txtBeneficios.setVisibility(View.VISIBLE);
              BeneficiosAdapter adapter =  new BeneficiosAdapter(this, beneficios);
              recyclerBeneficios.setAdapter(adapter);
              recyclerBeneficios.setLayoutManager(layoutVertical);
           }

        btnCorreo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to mail-capable apps; if none can
                // take it, the toast below is shown.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL,new String[]{mail});

                try
                {
                    startActivity(Intent.createChooser(intent, getString(R.string.enviar_mail)));
                }
                catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(ComerciosBeneficiosDetalleActivity.this, getResources().getString(R.string.no_hay_aplicaciones_compatibles), Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is only visible for a non-empty number, so this check is a second
                // guard; e.g. "123" dials "tel: 123".
                if(!telefono.equals(""))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+ telefono));
                    startActivity(intent);
                }
            }
        });

        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is parsed exactly as received; if no installed app handles it, the
                // error toast is shown instead of crashing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(enlace));
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(ComerciosBeneficiosDetalleActivity.this, getResources().getString(R.string.no_hay_aplicaciones_compatibles), Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // App-level switch checked before the system permission; when off, the dialog at
                // the end sends the user to OpcionesActivity.
                if(VariablesGlobales.DatosGenerales.permisoLocalizacion)
                {
                    // A coordinate of exactly 0 on either axis counts as missing, so such a
                    // business shows the geolocation error.
                    if(latitud != 0 && longitud != 0)
                    {
                        if (ContextCompat.checkSelfPermission(ComerciosBeneficiosDetalleActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        {
                            // This tap ends after asking for the permission; the route is opened
                            // only on a later tap once it is granted.
                            ActivityCompat.requestPermissions(ComerciosBeneficiosDetalleActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                                    PERMISSIONS_REQUEST);
                        }
                        else
                        {

                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                            // With the GPS provider off, the user gets a toast asking to enable
                            // location and nothing opens.
                            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                            {
                                // Any mode other than high accuracy (including 0 when the setting
                                // cannot be read) leads to a dialog linking to the system location
                                // settings.
                                if(getLocationMode(ComerciosBeneficiosDetalleActivity.this) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
                                {
                                    // Opens a route to the business, e.g. latitud 36.5 and
                                    // longitud -4.6 give "daddr=36.5,-4.6".
                                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?daddr="+ latitud + "," + longitud));
                                    startActivity(intent);
                                }
                                else
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ComerciosBeneficiosDetalleActivity.this);
                                    builder.setMessage(getResources().getString(R.string.ubicacion_alta_precision));

                                    builder.setPositiveButton(getResources().getString(R.string.cambiar_configuracion), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    });

                                    builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    builder.show();
                                }
                            }
                            else
                            {
                                Toast.makeText(ComerciosBeneficiosDetalleActivity.this, getResources().getString(R.string.activa_ubicacion), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                    else
                    {
                        Toast.makeText(ComerciosBeneficiosDetalleActivity.this, getResources().getString(R.string.error_geolocalizar_comercio), Toast.LENGTH_SHORT).show();
                    }
                }

                else
                {

                    // Reached when the app-level location flag is off; "Habilitar" opens the app's
                    // options screen, not the system settings.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ComerciosBeneficiosDetalleActivity.this);
                    builder.setTitle("Permiso de localizaci\u00f3n");
                    builder.setMessage("Debe habilitar la localizaci\u00f3n para poder continuar");

                    builder.setPositiveButton("Habilitar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ComerciosBeneficiosDetalleActivity.this, OpcionesActivity.class);
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });

                    builder.show();
                }

            }
        });
    }

    /**
     * Reads Settings.Secure.LOCATION_MODE through this activity's content resolver and returns 0
     * when the setting is missing; 0 equals LOCATION_MODE_OFF, so callers then take the
     * not-high-accuracy branch.
     */
    public int getLocationMode(Context context) {
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode;
    }


    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage)
        {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls)
        {
            Log.wtf("prueba", "url: " + urls[0]);
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try
            {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result)
        {
            bmImage.setImageBitmap(result);
            if(result == null)
            {
                bmImage.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
            }
        }
    }
}
