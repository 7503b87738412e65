/*
 * Lists saved favourites of three kinds, "agenda", "comercio" and "contenido", and opens the
 * matching detail screen when one is tapped. Each row shows a Favorito entry. The full records for
 * the detail screens come from the three web-service responses given to the constructor, and
 * buscaElemento searches them by code. While binding, an agenda favourite whose event is in the
 * events response and whose stored date has passed is deleted from the database and its card
 * hidden. The delete button asks for confirmation, then removes the entry from the database and
 * from the list and refreshes every row.
 */
package com.peltario.fuengirola.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.DBFavoritos.Favorito;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.AgendaDetalleActivity;
import com.peltario.fuengirola.activities.ComerciosBeneficiosDetalleActivity;
import com.peltario.fuengirola.activities.ContenidosDetalleActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.CentroAsociado;
import com.peltario.fuengirola.webservices.modelos.Contenido;
import com.peltario.fuengirola.webservices.modelos.Evento;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetContenidosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosAsociadosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllEventosApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FavoritosAdapter extends RecyclerView.Adapter<FavoritosAdapter.FavoritoViewHolder> {

    public Context context;
    /**
     * Rows in display order. The delete dialog removes entries from this same list in place, so
     * the caller's list changes too.
     */
    public ArrayList<Favorito> recyclerList;
    public Resources resources;
    public LayoutInflater inflater;
    /**
     * Static, so it is shared by every instance; each constructor call resets it to 0.
     */
    private static int seleccionado;
    /**
     * These responses are searched by code: events for "agenda" favourites, both in the expiry
     * check and on tap; commerce centres for "comercio"; contents for "contenido". Each must be
     * non-null by the time a favourite of its type is bound or tapped.
     */
    private RespuestaSelectAllEventosApi respuestaEventos;
    private RespuestaSelectAllCentrosAsociadosApi respuestaComercios;
    private RespuestaGetContenidosApi respuestaContenidos;

    public FavoritosAdapter(Context context, ArrayList<Favorito> list
            , RespuestaSelectAllEventosApi respEventos
            , RespuestaSelectAllCentrosAsociadosApi respComercios
            , RespuestaGetContenidosApi respContenidos) {
        this.recyclerList = list;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        seleccionado = 0;
        this.respuestaEventos = respEventos;
        this.respuestaComercios = respComercios;
        this.respuestaContenidos = respContenidos;
    }


    @Override
    public FavoritoViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_favorito, parent, false);
        return new FavoritoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final FavoritoViewHolder holder, int position) {
        // Binding may also delete an expired agenda favourite from the database as a side effect.
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }


    public class FavoritoViewHolder extends RecyclerView.ViewHolder  {
        public CardView cardFavorito;
        public TextView txtNombre;
        public Button btnEliminar;
        public ImageView imagen;

        public FavoritoViewHolder(View itemView) {
            super(itemView);
            cardFavorito = (CardView) itemView.findViewById(R.id.card_favorito);
            txtNombre = (TextView) itemView.findViewById(R.id.txt_nombre);
            btnEliminar = (Button) itemView.findViewById(R.id.btn_eliminar);
            imagen = itemView.findViewById(R.id.imagen);
        }

        public void bindTo(final Favorito item, final Resources resources, final int position) {

            // A recycled holder may have been hidden by an earlier bind of an expired favourite,
            // so visibility is restored before the check.
            cardFavorito.setVisibility(View.VISIBLE);

            // los eventos de agenda ya pasados se eliminan de favoritos
            if(item.tipoFavorito.equals("agenda")){
                // Only events still present in the events response are checked. The expiry test
                // uses the favourite's stored date, not the event's own date.
                for(Evento e : respuestaEventos.array){

                    if(e.idContenido.equals(item.codigo) ){

                        // compareTo is positive only when the current time is after item.fecha. An
                        // exactly equal time keeps the favourite.
                        if (new Date().compareTo(item.fecha)>0){

                            // The database row is removed and the card hidden, but the entry
                            // itself stays in recyclerList.
                            new DBFavoritos(context).borraFavorito(String.valueOf(item.codigo), "agenda");
                            cardFavorito.setVisibility(View.GONE);
                        }
                    }
                }
            }

            txtNombre.setText(item.nombre);

            cardFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buscaElemento(item);
                }
            });

            // item.imagen holds a local file path, and the bitmap is decoded from disk on the UI
            // thread at each bind. When the path is non-empty but no file exists, no image is set
            // here.
            if (!Funciones.stringNullOrEmpty(item.imagen)) {
                File file = new File(item.imagen);
                if (file.exists()){
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    imagen.setImageBitmap(myBitmap);
                }
            } else {
                imagen.setImageDrawable(resources.getDrawable(R.drawable.no_foto));
            }

            btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is built from the root view's context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());
                    builder.setTitle("Atención");
                    builder.setMessage("¿Desea eliminar de favoritos "+item.nombre+"?");
                    builder.setNegativeButton(
                            "Cancelar",
                            new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond the dismissal AlertDialog performs
                                // after any button click.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    builder.setPositiveButton(
                            "Eliminar",
                            new DialogInterface.OnClickListener() {
                                // Removes the database row and the entry from the list.
                                public void onClick(DialogInterface dialog, int id) {
                                    DBFavoritos db = new DBFavoritos(context);
                                    db.borraFavorito(item.codigo,item.tipoFavorito);
                                    recyclerList.remove(item);
                                    // A full refresh rebinds all remaining rows, so their
                                    // positions and captured items match the shortened list.
                                    notifyDataSetChanged();

                                }
                            }).show();


                }
            });

        }

        /**
         * Finds the full record for a favourite by its code in the response for its type and
         * starts the matching detail activity. The loops do not stop at a match, so each matching
         * element starts its own activity. An unknown type or a code with no match starts nothing.
         */
        public void buscaElemento(Favorito item){
            if(item.tipoFavorito.equals("agenda")){

                for(Evento e : respuestaEventos.array){

                    if(e.idContenido.equals(item.codigo)){
                        // These extras use the same keys EventosAdapter sends, so the detail
                        // screen reads events opened from either list the same way.
                        Intent intent = new Intent(context, AgendaDetalleActivity.class);

                        intent.putExtra("titulo",e.titulo);
                        intent.putExtra("descripcion",e.descripcion);
                        intent.putExtra("imagen",e.imagen);
                        intent.putExtra("fecha",e.fecha);
                        intent.putExtra("entradilla",e.entradilla);
                        intent.putExtra("latitud",e.latitud);
                        intent.putExtra("longitud",e.longitud);
                        intent.putExtra("link", e.link);
                        intent.putExtra("imagenes", e.imagenes);
                        intent.putExtra("id", e.idContenido);

                        context.startActivity(intent);
                    }
                }
            }else if (item.tipoFavorito.equals("comercio")){
                for (CentroAsociado c : respuestaComercios.array){
                    // Commerce ids are ints, so the code is parsed first; a non-numeric code
                    // throws NumberFormatException. Example: code "42" matches the centre whose id
                    // is 42.
                    if (c.id == Integer.parseInt(item.codigo)){
                        Intent intent = new Intent(context, ComerciosBeneficiosDetalleActivity.class);
                        intent.putExtra("id",c.id);
                        intent.putExtra("titulo",c.titulo);
                        intent.putExtra("imagenes", c.imagenes);
                        intent.putExtra("enlace", c.enlace);
                        intent.putExtra("mail", c.mail);
                        intent.putExtra("telefono", c.telefono);
                        intent.putExtra("direccion", c.direccion);
                        intent.putExtra("horario", c.horario);
                        intent.putExtra("texto", c.texto);
                        intent.putExtra("latitud", c.latitud);
                        intent.putExtra("longitud", c.longitud);
                        intent.putExtra("beneficios", c.beneficios);

                        context.startActivity(intent);
                    }
                }

            }else if (item.tipoFavorito.equals("contenido")){
                for (Contenido c : respuestaContenidos.contenidos){
                    if (c.idContenido.equals(item.codigo)){
                        Intent intent = new Intent(context, ContenidosDetalleActivity.class);

                        // The content detail screen uses its own keys, for example the image goes
                        // under "foto" and the subsection under "categoria".
                        intent.putExtra("categoria",c.subseccion);
                        intent.putExtra("titulo",c.titulo);
                        intent.putExtra("foto",c.imagen);
                        intent.putExtra("link",c.link);
                        intent.putExtra("entradilla",c.entradilla);
                        intent.putExtra("descripcion",c.descripcion);
                        intent.putExtra("orden",c.orden);
                        intent.putExtra("mostrar",c.mostrar);
                        intent.putExtra("longitud",c.longitud);
                        intent.putExtra("latitud",c.latitud);
                        intent.putExtra("imagenes", c.imagenes);
                        intent.putExtra("correo",c.correo);
                        intent.putExtra("telefono",c.telefono);
                        intent.putExtra("id",c.idContenido);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

}
