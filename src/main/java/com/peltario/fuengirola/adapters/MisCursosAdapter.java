/*
 * Shows the user's course reservations as cards in a RecyclerView, one per Reserva, with image,
 * title, address and date, plus either a cancel button or the reason the reservation can't be
 * cancelled. Tapping a card puts the course into a static field of CursosActivity and opens
 * CursoDetalleActivity flagged as enrolled. The event button opens the reservation's calendar
 * link. Cancelling asks for confirmation, calls the web service on a new thread, then on the UI
 * thread drops the reservation from the list and redraws. The adapter keeps the caller's list
 * object, so that removal also changes the caller's list.
 */
package com.peltario.fuengirola.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.CursoDetalleActivity;
import com.peltario.fuengirola.activities.CursosActivity;
import com.peltario.fuengirola.activities.MisCursosActivity;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Reserva;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;

import java.util.ArrayList;

public class MisCursosAdapter extends RecyclerView.Adapter<MisCursosAdapter.MisCursosViewHolder> {

    public LayoutInflater layoutInflater;
    public Context context;
    /**
     * The same list object the caller passed in. A successful cancellation removes entries from it
     * directly.
     */
    public ArrayList<Reserva> recyclerList;
    public Resources resources;
    public String categoria;

    public MisCursosAdapter(Context context, ArrayList<Reserva> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
        this.categoria = categoria;
    }

    @Override
    public MisCursosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_mi_curso, parent, false);
        return new MisCursosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MisCursosViewHolder holder, int position) {
        // Holders are reused across positions, so bindTo sets every view it touches on each call
        // instead of relying on the previous state.
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class MisCursosViewHolder extends RecyclerView.ViewHolder {

        /**
         * The registration, places and price fields are hidden on every bind, so this list never
         * shows them.
         */
        private TextView txtFecha, txtDireccion, txtTitulo, txtEmpadronados, txtPlazas, txtPrecio, txtNoAnulable;
        private CardView cardCurso;
        private ImageView imagen;
        private Button btnEvento, btnAnular;

        public MisCursosViewHolder(View itemView) {
            super(itemView);

            txtFecha = (TextView) itemView.findViewById(R.id.txt_fecha);
            txtDireccion = (TextView) itemView.findViewById(R.id.txt_direccion);
            txtTitulo = (TextView) itemView.findViewById(R.id.txt_titulo);
            txtEmpadronados = (TextView) itemView.findViewById(R.id.txt_empadronados);
            txtPlazas = (TextView) itemView.findViewById(R.id.txt_plazas);
            txtPrecio = (TextView) itemView.findViewById(R.id.txt_precio);
            cardCurso = (CardView) itemView.findViewById(R.id.card_curso);
            imagen = (ImageView) itemView.findViewById(R.id.img_imagen);
            btnEvento = (Button) itemView.findViewById(R.id.btn_evento);
            btnAnular = (Button) itemView.findViewById(R.id.btn_anular);
            txtNoAnulable = (TextView) itemView.findViewById(R.id.txt_no_anulable);
        }

        /**
         * Reads item.fichaContenido and its imagenes array without null checks, so both must be
         * present for every reservation. Each call replaces all three click listeners, so they
         * always act on the item bound last.
         */
        public void bindTo(final Reserva item, Resources resources, final int position) {

            // Only the first image is shown. Its URL is the base path for 800 plus the file name.
            // A course with no images shows the placeholder.
            if (item.fichaContenido.imagenes.length != 0)
                Picasso.get().load(VariablesGlobales.DatosGenerales.getUrlImagenes(800) + item.fichaContenido.imagenes[0]).placeholder(R.drawable.no_foto).into(imagen);
            else
                Picasso.get().load(R.drawable.no_foto).into(imagen);
            txtTitulo.setText(item.fichaContenido.titulo);
            txtDireccion.setText(item.fichaContenido.direccion);
            // Only the exact suffix " 00:00:00" is removed. A midnight timestamp shows as its date
            // part alone, and any other time of day is shown in full.
            txtFecha.setText(item.fichaContenido.fecha.replace(" 00:00:00",""));
            txtEmpadronados.setVisibility(View.GONE);
            txtPlazas.setVisibility(View.GONE);
            txtPrecio.setVisibility(View.GONE);
            // Both branches set both views because a recycled row may still show the other state.
            // INVISIBLE rather than GONE keeps the row layout the same size.
            if (item.permiteAnular) {
                btnAnular.setVisibility(View.VISIBLE);
                txtNoAnulable.setVisibility(View.INVISIBLE);
            }
            else {
                btnAnular.setVisibility(View.INVISIBLE);
                txtNoAnulable.setVisibility(View.VISIBLE);
                txtNoAnulable.setText(item.motivoNoAnulable);
            }
            cardCurso.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The course is passed through a static field, not through the intent. Only
                    // the "inscrito" flag travels as an extra.
                    CursosActivity.cursoSeleccionado = item.fichaContenido;
                    Intent intent = new Intent(context, CursoDetalleActivity.class);
                    intent.putExtra("inscrito", true);
                    context.startActivity(intent);
                }
            });
            btnEvento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_VIEW hands the parsed calendar link to whatever app on the device
                    // handles it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.enlaceGoogleCalendar));
                    context.startActivity(browserIntent);
                }
            });

            btnAnular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Anular Reserva");
                    builder.setMessage("¿Esta seguro de que quiere anular la reserva del curso?");

                    // "Cerrar" has an empty handler, so it only dismisses the dialog.
                    builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    builder.setPositiveButton("Anular", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The web service call runs off the UI thread. Its result is applied
                            // back on the UI thread, where the list and the views may be changed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // The cast that follows requires the adapter's context to be a
                                    // MisCursosActivity.
                                    final RespuestaGenericaApi res = WSRest.anulaReservaCurso(context, item.idReserva);
                                    ((MisCursosActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An error code of "0" counts as success. Only then is
                                            // the reservation removed, but the server's message is
                                            // toasted in both cases.
                                            if (res.error.equals("0")) {
                                                // Removal is by object, not by the bound position,
                                                // so the right row goes even if the list has shifted
                                                // since this row was bound.
                                                recyclerList.remove(item);
                                                notifyDataSetChanged();
                                            }
                                            Toast.makeText(context, res.error_mensaje, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                    builder.show();
                }
            });
        }

    }
}
