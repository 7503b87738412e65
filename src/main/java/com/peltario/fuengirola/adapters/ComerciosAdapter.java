/*
 * Lists associated centres (CentroAsociado) as cards showing the title, an optional short text
 * from entradilla1 and a background image. bindTo fills each card, hides the date and schedule
 * views, and sets a click that opens ComerciosDetalleActivity with the centre's title, text,
 * images and entradilla1. The background image is fetched by a DownloadImageTask started on each
 * bind; each task tags its ImageView so that, once the row is recycled, only the newest download
 * for that view is shown.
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.ComerciosDetalleActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.CentroAsociado;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ComerciosAdapter extends RecyclerView.Adapter<ComerciosAdapter.ComerciosViewHolder> {
    public Context context;
    public LayoutInflater layoutInflater;
    public ArrayList<CentroAsociado> recyclerList;
    public Resources resources;
    public int categoria;

    public ComerciosAdapter(Context context, ArrayList<CentroAsociado> recyclerList, int categoria) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
        this.categoria = categoria;
    }

    @Override
    public ComerciosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_centro, parent, false);
        return new ComerciosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ComerciosViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class ComerciosViewHolder extends RecyclerView.ViewHolder{
        private ConstraintLayout elemento;
        private ImageView imagenFondo;
        private TextView txtNombre;
        private TextView txtFechaInicio;
        private TextView txtFechaFin;
        private TextView txtDescripcion;
        private CardView cvEvento;
        private ConstraintLayout fondo;
        private ConstraintLayout constraintHorario;
        private ImageView imagenHorario;

        public ComerciosViewHolder(View itemView) {
            super(itemView);

            elemento = (ConstraintLayout) itemView.findViewById(R.id.elemento);
            imagenFondo = (ImageView) itemView.findViewById(R.id.img_fondo);
            txtNombre = (TextView) itemView.findViewById(R.id.txt_nombre);
            txtFechaInicio = (TextView) itemView.findViewById(R.id.txt_fecha_inicio);
            txtFechaFin = (TextView) itemView.findViewById(R.id.txt_fecha_fin);
            txtDescripcion = (TextView) itemView.findViewById(R.id.txt_descripcion);
            cvEvento = (CardView) itemView.findViewById(R.id.card_evento);
            fondo = (ConstraintLayout) itemView.findViewById(R.id.fondo);
            constraintHorario = (ConstraintLayout) itemView.findViewById(R.id.constraint_horario);
            imagenHorario = (ImageView) itemView.findViewById(R.id.imageView3);
        }

        /**
         * Every visibility is set on each bind, since a recycled holder may still show the
         * previous centre's state.
         */
        public void bindTo(final CentroAsociado item, Resources res, int position) {
            txtNombre.setText(item.titulo);

            constraintHorario.setVisibility(View.GONE);
            txtFechaFin.setVisibility(View.GONE);
            txtFechaInicio.setVisibility(View.GONE);
            imagenHorario.setVisibility(View.GONE);

            // entradilla1 is shown only when it is neither null nor empty; it is also sent to the
            // detail screen as the horario extra.
            if (!Funciones.stringNullOrEmpty(item.entradilla1)) {
                txtDescripcion.setText(item.entradilla1);
                txtDescripcion.setVisibility(View.VISIBLE);
            } else {
                txtDescripcion.setVisibility(View.GONE);
            }

            // The listener is set on each bind so it captures the current item; the whole card
            // opens the detail screen.
            cvEvento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ComerciosDetalleActivity.class);

                    intent.putExtra("titulo", item.titulo);
                    intent.putExtra("descripcion", item.texto);
                    intent.putExtra("imagen", item.imagenes);
                    intent.putExtra("horario", item.entradilla1);

                    context.startActivity(intent);
                }
            });

            // Background image: first image of the centre, if any
            new DownloadImageTask(imagenFondo)
                    .execute(VariablesGlobales.DatosGenerales.getUrlImagenes(0)
                            + (item.imagenes != null && item.imagenes.length != 0 ? item.imagenes[0] : ""));
        }
    }

    /**
     * Downloads one image off the UI thread and shows it in the given ImageView, or no_foto if
     * nothing could be decoded. AsyncTask.execute runs such tasks one after another on a shared
     * background thread, so a long list queues its downloads.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            // Marks the view as owned by this task; a later task for the same recycled view
            // overwrites the tag and makes this one stale.
            bmImage.setTag(this);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream after decoding. Any exception is logged and
            // leaves the bitmap null, as does data that BitmapFactory cannot decode.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Example: a row bound to centre A starts task T1, is recycled for centre B and starts
            // T2, which retags the view; when T1 finishes the tag is T2, so A's image is dropped
            // and B's wins.
            if (bmImage.getTag() != this)
                return;
            bmImage.setImageBitmap(result);
            // setImageBitmap(null) clears the view first, then the no_foto drawable replaces it.
            if (result == null)
                bmImage.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
        }
    }
}
