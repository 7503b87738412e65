/*
 * Lists RSS news items as cards showing title and publication date. Tapping a card opens
 * NoticiaDetalleActivity with the item's content, title and date as intent extras. The thumbnail
 * comes from the first img src found in the item's HTML description and is loaded with Picasso.
 * Items whose description holds no such tag get an empty image.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.RSS.NoticiaRSS;
import com.peltario.fuengirola.activities.NoticiaDetalleActivity;
import com.peltario.fuengirola.funciones.Funciones;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticiasAdapter extends RecyclerView.Adapter<NoticiasAdapter.NoticiasViewHolder> {

    public LayoutInflater layoutInflater;
    public Context context;
    /**
     * The caller's list of parsed RSS items, kept by reference.
     */
    public List<NoticiaRSS> recyclerList;
    public Resources resources;

    public NoticiasAdapter(Context context, List<NoticiaRSS> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
    }

    @Override
    public NoticiasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_noticia, parent, false);
        return new NoticiasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoticiasViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class NoticiasViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitulo, txtFecha;
        private CardView cardNoticia;
        private ImageView imgImagen;

        public NoticiasViewHolder(View itemView) {
            super(itemView);

            txtTitulo = (TextView) itemView.findViewById(R.id.txt_titulo);
            txtFecha = (TextView) itemView.findViewById(R.id.txt_fecha);
            cardNoticia = (CardView) itemView.findViewById(R.id.card_noticia);
            imgImagen = (ImageView) itemView.findViewById(R.id.img_imagen);
        }

        /**
         * The click listener is replaced on each bind, so it always opens the item now bound to
         * this holder.
         */
        public void bindTo(final NoticiaRSS item, Resources resources, final int position) {

            txtTitulo.setText(item.title);
            txtFecha.setText(item.pubdate);
            cardNoticia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent (context, NoticiaDetalleActivity.class);
                    intent.putExtra("contenido", item.content);
                    intent.putExtra("titular", item.title);
                    intent.putExtra("fecha", item.pubdate);
                    context.startActivity(intent);
                }
            });

            // <img src=".png">
            Pattern imageSrc = Pattern.compile("(?m)(?s)<img\\s+(.*?)src\\s*=\\s*\"([^\"]+)\"(.*)");
            // The pattern is DOTALL and the part before src is reluctant. From the first "<img",
            // group 2 is the first src="..." value that follows it.
            Matcher imageSrcMatcher = imageSrc.matcher(item.description);
            // Stays empty when the description has no matching img tag. For example, with
            // description <p>x</p><img class="a" src="a.jpg"><img src="b.jpg">, group 2 is "a.jpg"
            // and the second image is ignored.
            String imagen_uri = "";
            if (imageSrcMatcher.find()) {
                imagen_uri = imageSrcMatcher.group(2);
            }
            Log.wtf("prueba", "img: " + imagen_uri);
            // stringNullOrEmpty covers both the empty default and a null group.
            if (!Funciones.stringNullOrEmpty(imagen_uri))
                Picasso.get().load(imagen_uri).placeholder(R.drawable.no_foto).into(imgImagen);
            else {
                // Cancelling first stops a pending load from the item this recycled holder showed
                // before from filling the image later. The image is then cleared instead of
                // showing the placeholder.
                Picasso.get().cancelRequest(imgImagen);
                imgImagen.setImageDrawable(null);
            }
        }
    }
}
