/*
 * Lists partner shops (CentroAsociado) with a thumbnail, distance from the user, first benefit
 * title and a favourite toggle stored through DBFavoritos under type "comercio". bindTo reads the
 * favourite state on each bind and sets a listener that adds or removes the entry, then redraws
 * the list so the next bind swaps the icon and listener. Thumbnails load through Picasso, and
 * onViewRecycled cancels and resets them so a row does not show another shop's image. The Ver
 * button opens ComerciosBeneficiosDetalleActivity with the shop's fields as extras.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.ComerciosBeneficiosActivity;
import com.peltario.fuengirola.activities.ComerciosBeneficiosDetalleActivity;
import com.peltario.fuengirola.webservices.modelos.CentroAsociado;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ComerciosBeneficiosAdapter extends RecyclerView.Adapter<ComerciosBeneficiosAdapter.ComerciosViewHolder> {
    public Context context;
    public LayoutInflater layoutInflater;
    public List<CentroAsociado> recyclerList;
    public Resources resources;

    public ComerciosBeneficiosAdapter(Context context, List<CentroAsociado> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
    }

    /**
     * Cancelling stops a pending load from landing in a view already reused for another shop.
     * Resetting to no_foto matters because bindTo only loads when the shop has images, so without
     * it a shop with none would keep the previous thumbnail.
     */
    @Override
    public void onViewRecycled(ComerciosBeneficiosAdapter.ComerciosViewHolder holder) {
        super.onViewRecycled(holder);
        Picasso.get().cancelRequest(holder.imgMiniatura);

        Picasso.get().load(R.drawable.no_foto)
                .fit()
                .into(holder.imgMiniatura);
    }

    @Override
    public ComerciosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_comercios_beneficios, parent, false);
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
        private TextView txtNombre;
        private TextView txtDescuento;
        private TextView txtCategoria;
        private CardView cardView;
        private Button btnVer;
        private ImageView imgMiniatura;
        private ImageButton btnFavorito;

        public ComerciosViewHolder(View itemView) {
            super(itemView);

            txtNombre = (TextView) itemView.findViewById(R.id.txt_nombre);
            txtDescuento = (TextView) itemView.findViewById(R.id.txt_descuento);
            txtCategoria = (TextView) itemView.findViewById(R.id.txt_categoria);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            btnVer = (Button) itemView.findViewById(R.id.btn_ver);
            imgMiniatura = (ImageView) itemView.findViewById(R.id.img_miniatura);
            btnFavorito = (ImageButton) itemView.findViewById(R.id.btn_favorito);
        }

        /**
         * The favourite lookup hits DBFavoritos on every bind, keyed by the shop id as text plus
         * the type "comercio"; a null result means not a favourite.
         */
        public void bindTo(final CentroAsociado item, Resources res, int position) {
            txtNombre.setText(item.titulo);

            // A new DBFavoritos is created per bind and captured, as a final local, by both click
            // listeners.
            final DBFavoritos db = new DBFavoritos(context);
            if (db.getFavorito(String.valueOf(item.id), "comercio") == null) {
                btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito));
                // Add branch: on success the icon turns active and notifyDataSetChanged rebinds
                // the row, which now finds the favourite and installs the remove listener.
                btnFavorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // id stays -1 if adding throws IOException or reports failure, and then
                        // the error Toast is shown. With no images, null is passed as the image.
                        long id = -1;
                        try {
                            id = db.addFavorito(context, String.valueOf(item.id), "comercio", item.titulo, (item.imagenes != null && item.imagenes.length != 0) ? item.imagenes[0] : null, null, String.valueOf(item.latitud), String.valueOf(item.longitud));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (id == -1) {
                            Toast.makeText(context, context.getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        } else {
                            btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito_act));
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito_act));
                btnFavorito.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remove branch: deletes the entry, then the redraw rebinds the row, finds
                        // no favourite and puts the add listener back.
                        db.borraFavorito(String.valueOf(item.id), "comercio");
                        btnFavorito.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_favorito));
                        notifyDataSetChanged();
                    }
                });
            }

            if (item.imagenes != null && item.imagenes.length != 0) {
                // The URL is getUrlImagenes(200) followed by the first image name; Picasso shows
                // no_foto until it loads and scales the result to 100 x 80 pixels.
                Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes(200) + item.imagenes[0])
                        .placeholder(R.drawable.no_foto)
                        .resize(100, 80)
                        .into(imgMiniatura);
            }

            // A coordinate of exactly 0 counts as no location, so the distance text is blanked.
            // ComerciosBeneficiosActivity.localizacion must be set before binding, as distanceTo
            // is called on it.
            if (item.longitud != 0 && item.latitud != 0) {
                Location loc = new Location("");
                loc.setLongitude(item.longitud);
                loc.setLatitude(item.latitud);
                // Distance from the current location, in km
                double distancia = ComerciosBeneficiosActivity.localizacion.distanceTo(loc) / 1000;
                // distanceTo returns metres, so 2345 m becomes 2.345 km and prints as "a: 2.3 km".
                // String.format uses the default locale, so a Spanish device shows a comma: "a:
                // 2,3 km".
                txtCategoria.setText("a: " + String.format("%.1f", distancia) + " km");
            } else {
                txtCategoria.setText("");
            }

            // Hidden first so a recycled row doesn't keep the previous shop's benefit; only the
            // first benefit's title is shown.
            txtDescuento.setVisibility(View.GONE);
            if (item.beneficios != null && item.beneficios.size() != 0) {
                txtDescuento.setText(item.beneficios.get(0).titulo);
                txtDescuento.setVisibility(View.VISIBLE);
            }

            // Set on each bind so the intent carries the shop now shown in this row.
            btnVer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ComerciosBeneficiosDetalleActivity.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("titulo", item.titulo);
                    intent.putExtra("imagenes", item.imagenes);
                    intent.putExtra("enlace", item.enlace);
                    intent.putExtra("mail", item.mail);
                    intent.putExtra("telefono", item.telefono);
                    intent.putExtra("direccion", item.direccion);
                    intent.putExtra("horario", item.horario);
                    intent.putExtra("texto", item.texto);
                    intent.putExtra("latitud", item.latitud);
                    intent.putExtra("longitud", item.longitud);
                    intent.putExtra("beneficios", item.beneficios);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Fetches a URL into a Bitmap on a background thread and sets it on the view, using no_foto
     * when the result is null. Any exception while opening or decoding is logged and leaves the
     * result null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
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

        @Override
        protected void onPostExecute(Bitmap result) {
            // Setting a null bitmap clears the view before no_foto replaces it.
            bmImage.setImageBitmap(result);
            if (result == null)
                bmImage.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
        }
    }
}
