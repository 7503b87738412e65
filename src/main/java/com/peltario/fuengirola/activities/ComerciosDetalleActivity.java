/*
 * Shows a simpler business detail screen (title, hours, HTML description and one image), filled in
 * onCreate from Intent extras. A missing value hides its view. The image is downloaded on a
 * background AsyncTask and placed into the view on the UI thread, falling back to no_foto when the
 * download or decode fails.
 */
package com.peltario.fuengirola.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

import java.io.InputStream;
import java.net.URL;

public class ComerciosDetalleActivity extends BaseActivity
{
    private Toolbar toolbar;
    private Pie mPie;

    private TextView txtTitulo;
    private TextView txtDescripcion;
    private ImageView imgEvento;
    private TextView txtHorario;


    private String titulo;
    private String descripcion;
    private String imagen;
    private String horario;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comercios_detalle);

        // These extras may be null; each view below checks its value before showing it.
        titulo       = getIntent().getStringExtra("titulo");
        descripcion  = getIntent().getStringExtra("descripcion");
        imagen       = getIntent().getStringExtra("imagen");
        horario      = getIntent().getStringExtra("horario");

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.comercios));

        txtTitulo        = (TextView)   findViewById(R.id.txt_titulo);
        txtDescripcion   = (TextView)   findViewById(R.id.txt_descripcion);
        imgEvento        = (ImageView) findViewById(R.id.img_evento);
        txtHorario       = (TextView) findViewById(R.id.txt_horario);

        if(Funciones.stringNullOrEmpty(imagen))
        {
            imgEvento.setVisibility(View.GONE);
        }
        else
        {
            imgEvento.setVisibility(View.VISIBLE);
            // The view is made visible before the download starts, so it shows its layout default
            // until the background task finishes.
            new DownloadImageTask(imgEvento).execute(VariablesGlobales.DatosGenerales.getUrlImagenes((int) (MainActivity.screenWidth + 0.8)) + imagen);
        }


        if (!Funciones.stringNullOrEmpty(horario))
        {
            // Hours are set as plain text, while the description below is parsed as HTML in
            // compact mode, with single line breaks between blocks.
            txtHorario.setText(horario);
            txtHorario.setVisibility(View.VISIBLE);
        }
        else
        {
            txtHorario.setVisibility(View.GONE);
        }
        txtTitulo.setText(titulo);
        if(!Funciones.stringNullOrEmpty(descripcion))
        {
            txtDescripcion.setVisibility(View.VISIBLE);
            txtDescripcion.setText(Html.fromHtml(descripcion, Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            txtDescripcion.setVisibility(View.GONE);
        }

    }

    /**
     * Downloads one image URL in doInBackground off the UI thread and sets the result in
     * onPostExecute, which runs on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage)
        {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls)
        {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try
            {
                // The try-with-resources closes the stream even if decoding fails; any exception,
                // such as a bad URL or a network error, leaves the bitmap null.
                try (InputStream in = new URL(urldisplay).openStream())
                {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            catch (Exception e)
            {
                // String.valueOf turns a null exception message into the text "null" before it is
                // logged.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result)
        {
            // decodeStream returns null for undecodable data, and that case, like a failed
            // download, is replaced by the no_foto drawable.
            bmImage.setImageBitmap(result);
            if(result == null)
            {
                bmImage.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
            }
        }
    }
}
