/*
 * Lists notifications as cards, with a grey background for read ones and white for unread ones.
 * The delete button asks for confirmation, then calls the web service to mark the notification
 * deleted on a new thread and removes it from the list on the UI thread. Tapping a card marks it
 * read the same way and sets its local flag, while NotificacionDetalleActivity opens at once with
 * the notification's fields as extras. Both background paths cast the context to
 * NotificacionesActivity and take the citizen id from the static SplashActivity.ciudadano.
 */
package com.peltario.fuengirola.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.NotificacionDetalleActivity;
import com.peltario.fuengirola.activities.NotificacionesActivity;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Notificacion;

import java.util.List;

public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesAdapter.NotificacionesViewHolder> {

    public LayoutInflater layoutInflater;
    public Context context;
    public List<Notificacion> recyclerList;
    public Resources resources;

    public NotificacionesAdapter(Context context, List<Notificacion> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
    }

    @Override
    public NotificacionesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_notificacion, parent, false);
        return new NotificacionesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificacionesViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before the data arrives.
        // onBindViewHolder is not reached while the count is zero.
        if (recyclerList != null)
            return recyclerList.size();
        return 0;
    }

    public class NotificacionesViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitulo, txtFecha;
        private CardView cardNotificacion;
        private ImageView imgImagen;
        private Button btnBorrar;
        /**
         * The background of this layout carries the read or unread state of the row.
         */
        private ConstraintLayout constraintFondo;

        public NotificacionesViewHolder(View itemView) {
            super(itemView);

            txtTitulo = (TextView) itemView.findViewById(R.id.txt_titulo);
            txtFecha = (TextView) itemView.findViewById(R.id.txt_fecha);
            cardNotificacion = (CardView) itemView.findViewById(R.id.card_notificacion);
            imgImagen = (ImageView) itemView.findViewById(R.id.img_imagen);
            btnBorrar = (Button) itemView.findViewById(R.id.btn_borrar);
            constraintFondo = (ConstraintLayout) itemView.findViewById(R.id.constraint_fondo);
        }

        public void bindTo(final Notificacion item, Resources resources, final int position) {

            Log.wtf("prueba", "img: " + item.imagen);
            // Both colours are set explicitly so a recycled row never keeps the colour of the
            // notification it showed before.
            if (item.leido)
                constraintFondo.setBackgroundColor(NotificacionesAdapter.this.context.getResources().getColor(R.color.gris_claro));
            else
                constraintFondo.setBackgroundColor(NotificacionesAdapter.this.context.getResources().getColor(R.color.blanco));
            txtTitulo.setText(item.titulo);
            txtFecha.setText(item.fecha);
            // An empty or null image URL shows the placeholder without a load.
            if (!Funciones.stringNullOrEmpty(item.imagen))
                Picasso.get().load(item.imagen).placeholder(R.drawable.no_foto).into(imgImagen);
            else {
                // Cancelling a pending load keeps an image from a previously bound notification
                // from replacing the placeholder set here.
                Picasso.get().cancelRequest(imgImagen);
                imgImagen.setImageResource(R.drawable.no_foto);
            }

            // The listener captures the current item, so the confirmation always refers to the
            // notification shown in this row.
            btnBorrar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   final AlertDialog.Builder builder = new AlertDialog.Builder(NotificacionesAdapter.this.context);
                   builder.setTitle("¿Borrar notificación?");
                   builder.setMessage("¿Está seguro de que quiere borrar la notificación?");
                   builder.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           new Thread(new Runnable() {
                               @Override
                               public void run() {
                                   // The call's result is not read. The row is removed on the UI
                                   // thread once the call returns, whatever it returned.
                                   WSRest.marcarNotificacionBorrada(NotificacionesAdapter.this.context, SplashActivity.ciudadano.getIdCiudadano(), item.id);
                                   ((NotificacionesActivity)NotificacionesAdapter.this.context).runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           // Removal is by object, so the right entry goes even if
                                           // positions have shifted since the bind.
                                           recyclerList.remove(item);
                                           notifyDataSetChanged();
                                       }
                                   });
                               }
                           }).start();
                       }
                   });
                   // The cancel handler is empty, so the dialog only dismisses.
                   builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                   }
                   });
                   builder.show();
               }
           });

            // Opening the detail screen does not wait for the read call. The thread and the
            // activity start run side by side.
            cardNotificacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The web calls identify the notification by item.id, while the detail
                            // intent below carries item.idNotificacion.
                            WSRest.marcarNotificacionLeida(NotificacionesAdapter.this.context, SplashActivity.ciudadano.getIdCiudadano(), item.id);
                            ((NotificacionesActivity)NotificacionesAdapter.this.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is set only after the call returns. The following
                                    // redraw then turns this row grey.
                                    item.leido = true;
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                    // The detail screen gets plain field copies as extras rather than the
                    // Notificacion object.
                    Intent intent = new Intent(NotificacionesAdapter.this.context, NotificacionDetalleActivity.class);
                    intent.putExtra("imagen", item.imagen);
                    intent.putExtra("titulo", item.titulo);
                    intent.putExtra("descripcion", item.descripcion);
                    intent.putExtra("fecha", item.fecha);
                    intent.putExtra("link", item.link);
                    intent.putExtra("idNotificacion", item.idNotificacion);
                    NotificacionesAdapter.this.context.startActivity(intent);
                }
            });

        }

    }
}
