/*
 * Binds CentroMunicipal items to card rows showing the title and, when it is not empty, the
 * entradilla, and starts one image download per bind. The download URL is the getUrlImagenes(0)
 * base joined directly to centro.imagen. DownloadImageTask writes the decoded bitmap back only if
 * its ImageView's tag still points to it, so when a row is rebound, only the newest download for
 * that view updates it.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.ComerciosDetalleActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.CentroMunicipal;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists municipal centres. A tap opens ComerciosDetalleActivity with the title, text, image and
 * entradilla.
 */
public class CentrosAdapter extends RecyclerView.Adapter<CentrosAdapter.CentrosViewHolder> {
    public ArrayList<CentroMunicipal> recyclerList;

    public Context context;
    public LayoutInflater layoutInflater;
    public Resources resources;
    public int categoria;

    public CentrosAdapter(Context context, ArrayList<CentroMunicipal> recyclerList, int categoria) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
        this.categoria = categoria;
    }

    public class CentrosViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout elemento;
        private ImageView imagenFondo;
        private TextView txtNombre;
        private TextView txtFechaInicio, txtFechaFin;
        private TextView txtDescripcion;
        private CardView cvEvento;
        private ConstraintLayout fondo;

        private ConstraintLayout constraintHorario;
        private ImageView imagenHorario;

        public CentrosViewHolder(View itemView) {
            super(itemView);
            this.elemento = itemView.findViewById(R.id.elemento);
            this.imagenFondo = itemView.findViewById(R.id.img_fondo);

            this.txtNombre = itemView.findViewById(R.id.txt_nombre);

            this.txtFechaInicio = itemView.findViewById(R.id.txt_fecha_inicio);
            this.txtFechaFin = itemView.findViewById(R.id.txt_fecha_fin);
            this.txtDescripcion = itemView.findViewById(R.id.txt_descripcion);

            this.cvEvento = itemView.findViewById(R.id.card_evento);
            this.fondo = itemView.findViewById(R.id.fondo);

            this.constraintHorario = itemView.findViewById(R.id.constraint_horario);
            this.imagenHorario = itemView.findViewById(R.id.imageView3);
        }

        public void bindTo(final CentroMunicipal centro, Resources resources, final int position) {
            txtNombre.setText(centro.titulo);
            // The schedule block, both dates and the schedule icon are hidden on every bind,
            // because this list never fills them.
            constraintHorario.setVisibility(View.GONE);
            txtFechaFin.setVisibility(View.GONE);
            txtFechaInicio.setVisibility(View.GONE);
            imagenHorario.setVisibility(View.GONE);

            // Visibility is set in both branches because a recycled holder may come from a row
            // whose description was shown or hidden.
            if (!Funciones.stringNullOrEmpty(centro.entradilla)) {
                txtDescripcion.setText(centro.entradilla);
                txtDescripcion.setVisibility(View.VISIBLE);
            }
            else {
                txtDescripcion.setVisibility(View.GONE);
            }

            cvEvento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ComerciosDetalleActivity.class);
                    i.putExtra("titulo", centro.titulo);
                    i.putExtra("descripcion", centro.texto);
                    i.putExtra("imagen", centro.imagen);
                    // The entradilla is sent under the "horario" key, not "entradilla", so the
                    // detail screen must read it by that name.
                    i.putExtra("horario", centro.entradilla);

                    context.startActivity(i);
                }
            });

            // A download starts on every bind with no placeholder reset first, so the view keeps
            // its current drawable until this task finishes. Creating the task moves the view's
            // tag to it, so a download started earlier for this view is ignored when it finishes.
            new DownloadImageTask(imagenFondo).execute(VariablesGlobales.DatosGenerales.getUrlImagenes(0) + centro.imagen);
        }
    }

    @Override
    public CentrosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_centro, parent, false);
        return new CentrosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CentrosViewHolder holder, int position) {
        CentroMunicipal actual = recyclerList.get(position);
        holder.bindTo(actual, resources, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    /**
     * Fetches one image URL on a background thread and sets the result on the ImageView it was
     * built with, unless a newer task has taken over that view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            // Setting the tag here, during bindTo, marks this task as the newest one for the view
            // before the download begins.
            bmImage.setTag(this);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // Try-with-resources closes the stream on both success and failure.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // If the tag has changed, the view now belongs to a later bind and this result is
            // discarded.
            if (bmImage.getTag() != this)
                return;
            bmImage.setImageBitmap(result);

            // A null result, from a failed download or data that could not be decoded, shows the
            // no_foto drawable instead of an empty view.
            if (result == null)
                bmImage.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
        }


    }


}
