/*
 * Lists CentroMunicipal items as cards showing the title, the entradilla when it is not empty, and
 * a background image. A tap on a card starts CategoriaCentrosDetalleActivity with the centre's
 * fields and the adapter's categoria as extras. Images come from DownloadImageTask, an AsyncTask
 * that fetches and decodes on a background thread and sets the bitmap on the main thread. Each
 * task stores itself as its ImageView's tag, and only the task that still matches the tag writes
 * to the view, so a recycled row does not show an image from an earlier bind.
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
import com.peltario.fuengirola.activities.CategoriaCentrosDetalleActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.CentroMunicipal;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CategoriaCentrosAdapter extends RecyclerView.Adapter<CategoriaCentrosAdapter.CategoriaCentrosViewHolder> {
    public ArrayList<CentroMunicipal> recyclerList;
    public Context context;
    public Resources resources;
    public LayoutInflater layoutInflater;
    /**
     * Passed unchanged as the "categoria" extra of every detail intent started from this list.
     */
    public String categoria;

    public CategoriaCentrosAdapter(Context context, ArrayList<CentroMunicipal> recyclerList, String categoria) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
        this.categoria = categoria;
    }

    public class CategoriaCentrosViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout elemento;
        private ImageView imagenFondo;
        private TextView txtNombre;
        private TextView txtFechaInicio, txtFechaFin;
        private TextView txtDescripcion;
        private CardView cvEvento;
        private ConstraintLayout fondo;

        private ConstraintLayout constraintHorario;
        private ImageView imagenHorario;

        public CategoriaCentrosViewHolder(View itemView) {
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

        public void bindTo(final CentroMunicipal item, Resources resources, final int position) {
            txtNombre.setText(item.titulo);
            // The schedule block, both dates and the schedule icon are hidden on every bind,
            // because this list never fills them.
            constraintHorario.setVisibility(View.GONE);
            txtFechaFin.setVisibility(View.GONE);
            txtFechaInicio.setVisibility(View.GONE);
            imagenHorario.setVisibility(View.GONE);

            // Both branches set visibility because the holder may be recycled from a row whose
            // description was hidden or shown.
            if (!Funciones.stringNullOrEmpty(item.entradilla)) {
                txtDescripcion.setText(item.entradilla);
                txtDescripcion.setVisibility(View.VISIBLE);
            }
            else {
                txtDescripcion.setVisibility(View.GONE);
            }

            cvEvento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, CategoriaCentrosDetalleActivity.class);
                    i.putExtra("titulo", item.titulo);
                    i.putExtra("descripcion", item.texto);
                    i.putExtra("enlace", item.enlace);
                    i.putExtra("categoria", categoria);
                    i.putExtra("latitud", item.latitud);
                    i.putExtra("longitud", item.longitud);
                    i.putExtra("entradilla", item.entradilla);

                    // The "imagen" extra is added only when the array exists and has at least one
                    // entry, so the detail screen receives no "imagen" extra for a centre without
                    // images.
                    if (item.imagenes != null) {
                        if (item.imagenes.length != 0) {
                            i.putExtra("imagen", item.imagenes[0]);
                        }
                    }

                    context.startActivity(i);
                }
            });

            // Clearing the tag first means that any download still running from an earlier bind of
            // this view no longer matches, so its result is dropped even when this item has no
            // image to load. The placeholder stays until a new download finishes.
            imagenFondo.setTag(null);
            imagenFondo.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
            if(item.imagenes != null) {
                if (item.imagenes.length != 0) {
                    // The URL is the base from getUrlImagenes(0) joined directly to the first
                    // image name, with no separator added. The new task's constructor then claims
                    // the view's tag.
                    new DownloadImageTask(imagenFondo).execute(VariablesGlobales.DatosGenerales.getUrlImagenes(0) + item.imagenes[0]);
                }
            }
        }
    }

    @Override
    public CategoriaCentrosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_centro, parent, false);
        return new CategoriaCentrosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriaCentrosViewHolder holder, int position) {
        CentroMunicipal actual = recyclerList.get(position);
        holder.bindTo(actual, resources, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    /**
     * Downloads one image URL and shows it in the ImageView passed to the constructor, but only if
     * that view has not been claimed by a later task.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            // Claiming the tag in the constructor, during bindTo, marks this task as the latest
            // one for the view before the download begins.
            bmImage.setTag(this);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // Try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // The view was rebound or cleared after this task started, so the result belongs to
            // another item and is discarded.
            if (bmImage.getTag() != this)
                return;
            bmImage.setImageBitmap(result);

            // A null result covers both a failed download and data BitmapFactory could not decode;
            // both fall back to the no_foto placeholder.
            if (result == null)
                bmImage.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
        }


    }
}
