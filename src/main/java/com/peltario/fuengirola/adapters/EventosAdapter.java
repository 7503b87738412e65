/*
 * Shows agenda events as cards in a RecyclerView and keeps each card's favourite button in step
 * with the local favourites database. Each bind hands one Evento to EventosViewHolder.bindTo. That
 * method fills the texts, loads the first image through Picasso and sends a card tap to
 * AgendaDetalleActivity. It then asks DBFavoritos whether the event is stored under type "agenda"
 * and gives the button one of two listeners based on the answer. A successful add or a removal
 * calls notifyDataSetChanged, so every visible row is bound again and its button gets the listener
 * for its new state.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.DBFavoritos.Favorito;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.AgendaDetalleActivity;
import com.peltario.fuengirola.activities.MainActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.Evento;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class EventosAdapter extends RecyclerView.Adapter<EventosAdapter.EventosViewHolder> {

    /**
     * Used for the database, drawables, toasts and starting the detail activity, so it must be a
     * context that can call startActivity.
     */
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Backing list read by position. The constructor keeps the caller's reference, so the caller
     * owns the list and must notify the adapter after changing it.
     */
    public List<Evento> recyclerList;
    public Resources resources;
    public ArrayList<Favorito> favoritosAgenda;

    public EventosAdapter(Context context, List<Evento> list) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = list;
        this.resources = context.getResources();
    }


    @Override
    public EventosViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_evento, parent, false);
        return new EventosViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final EventosViewHolder holder, int position) {

        // All per-row work happens in the holder's bindTo.
        holder.bindTo(recyclerList.get(position), resources, position);

    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    /**
     * Fetches a bitmap from a URL on a background thread and puts it into the given ImageView on
     * the UI thread, with the no_foto drawable as fallback.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is read. Any failure while opening or decoding is logged and yields
         * null, which onPostExecute turns into the fallback image.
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
         * Runs on the UI thread. A null result first clears the image and is then replaced by
         * no_foto.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            if (result == null)
                bmImage.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
        }
    }

    public class EventosViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout elemento;
        private TextView txtNombre;
        private TextView txtFechaInicio;
        private TextView txtFechaFin;
        private CardView cvEvento;
        private ConstraintLayout fondo;
        private ImageView imgFondo;
        private ImageButton btnFavorito;
        private String s;

        public EventosViewHolder(View itemView) {
            super(itemView);

            elemento = itemView.findViewById(R.id.elemento);
            txtNombre = itemView.findViewById(R.id.txt_nombre);
            txtFechaInicio = itemView.findViewById(R.id.txt_fecha_inicio);
            txtFechaFin = itemView.findViewById(R.id.txt_fecha_fin);
            cvEvento = itemView.findViewById(R.id.card_evento);
            fondo = itemView.findViewById(R.id.fondo);
            imgFondo = itemView.findViewById(R.id.img_fondo);
            btnFavorito = itemView.findViewById(R.id.btn_favorito);
        }

        /**
         * Runs on every bind, including when a recycled holder receives a different event. Each
         * view and listener is therefore set here on every call rather than carried over from the
         * previous event.
         */
        public void bindTo(final Evento item, final Resources resources, final int position) {

            // Drops the last three characters of the event date. A value shorter than three
            // characters throws StringIndexOutOfBoundsException.
            String fecha = item.fecha.substring(0, item.fecha.length() - 3);

            // A new database helper is made per bind and captured by both favourite listeners
            // below.
            final DBFavoritos db = new DBFavoritos(context);

            // The end-date view is hidden on every row; only the start text is shown.
            txtFechaFin.setVisibility(View.GONE);

            // Each space becomes a line break, so a value "a b c" shows on three lines.
            txtFechaInicio.setText(fecha.replace(" ", "\n"));
            txtNombre.setText(item.titulo);

            if (item.imagenes != null && item.imagenes.length != 0) {
                // Appends the first image name to the base URL chosen for the screen width; the
                // int cast truncates the width plus 0.8. no_foto shows while the image loads.
                Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes((int)(MainActivity.screenWidth + 0.8))+item.imagenes[0]).placeholder(R.drawable.no_foto).into(imgFondo);

            } else {
                // Cancels any load still pending for this recycled ImageView, so an image from a
                // previously bound event cannot arrive after the fallback is set.
                Picasso.get().cancelRequest(imgFondo);
                imgFondo.setImageResource(R.drawable.no_foto);
            }

            // The detail screen gets the event's fields as extras, with idContenido under "id".
            cvEvento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AgendaDetalleActivity.class);
                    intent.putExtra("titulo", item.titulo);
                    intent.putExtra("descripcion", item.descripcion);
                    intent.putExtra("imagen", item.imagen);
                    intent.putExtra("fecha", item.fecha);
                    intent.putExtra("entradilla", item.entradilla);
                    intent.putExtra("latitud", item.latitud);
                    intent.putExtra("longitud", item.longitud);
                    intent.putExtra("link", item.link);
                    intent.putExtra("imagenes", item.imagenes);
                    intent.putExtra("id", item.idContenido);

                    context.startActivity(intent);
                }
            });

            // A null lookup means the event is not stored as an "agenda" favourite, so the button
            // is drawn inactive and its click adds the event. The id is turned into a String, the
            // same form used when adding and deleting.
            if (db.getFavorito(String.valueOf(item.idContenido), "agenda") == null) {
                //el evento NO es favorito

                btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito));

                btnFavorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 marks failure, whether addFavorito returns it or an IOException is
                        // caught.
                        long r = -1;
                        try {
                            // Without images the favourite is stored with no image. Only
                            // IOException is caught; any other exception leaves the click handler.
                            r = db.addFavorito(context, String.valueOf(item.idContenido), "agenda", item.titulo, (item.imagenes != null && item.imagenes.length != 0) ? item.imagenes[0] : null, Funciones.WSStringToDate2(item.fecha), String.valueOf(item.latitud), String.valueOf(item.longitud));
                        } catch (IOException e) {
                            e.printStackTrace();
                            r = -1;
                        }
                        // On failure the inactive icon and the add listener stay, and a generic
                        // error toast is shown.
                        if (r == -1) {
                            Toast.makeText(context, context.getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        } else {
                            //se ha insertado correctamente
                            btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito_act));

                            // The listener is fixed when bindTo runs, so rebinding every row is
                            // what swaps this button to the removal branch.
                            EventosAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                //es favorito
                btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito_act));

                btnFavorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the same id string and type used when adding. The icon
                        // changes at once, and the rebind then installs the add listener.
                        db.borraFavorito(String.valueOf(item.idContenido), "agenda");

                        btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito));

                        EventosAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

    }
}
