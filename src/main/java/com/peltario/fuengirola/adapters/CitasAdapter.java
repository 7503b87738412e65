/*
 * Shows a list of appointments (Cita) in a RecyclerView, one itemlist_cita row each, and lets the
 * user cancel an active one. onBindViewHolder hands each Cita to its holder's bindTo, which fills
 * the texts, loads the SVG icon and sets the cancel button and status label from estadoCita.
 * Cancelling opens a confirm dialog, then a background thread calls WSRest.cancelarCitaPrevia and
 * posts the result back to the UI thread. On success the Cita in the shared list is set to
 * CANCELADA in place and the whole list is redrawn, so the row switches to its cancelled look.
 */
package com.peltario.fuengirola.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ahmadrosid.svgloader.SvgLoader;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Cita;
import com.peltario.fuengirola.webservices.respuestas.RespuestaCancelarCitaPrevia;

import java.util.List;

public class CitasAdapter extends RecyclerView.Adapter<CitasAdapter.CitaViewHolder> {
    /**
     * Used as the SvgLoader host, dialog parent, Toast context and web service context, so it has
     * to be an Activity for the casts in bindTo.
     */
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Held by reference: cancelling edits these Cita objects directly, so the caller's list sees
     * the new state.
     */
    public List<Cita> recyclerList;
    public Resources resources;

    public CitasAdapter(Context context, List<Cita> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
    }

    @Override
    public CitaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_cita, parent, false);
        return new CitaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CitaViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class CitaViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDescripcion;
        public TextView txtCentro;
        public TextView txtFecha;
        public TextView txtHora;
        public TextView txtEstado;
        public Button btnCancelarCita;
        public ImageView imgIcono;


        public CitaViewHolder(View itemView) {
            super(itemView);

            txtDescripcion = (TextView) itemView.findViewById(R.id.txt_descripcion);
            txtCentro = (TextView) itemView.findViewById(R.id.txt_centro);
            txtFecha = (TextView) itemView.findViewById(R.id.txt_fecha);
            txtHora = (TextView) itemView.findViewById(R.id.txt_hora);
            txtEstado = (TextView) itemView.findViewById(R.id.txt_estado);
            btnCancelarCita = (Button) itemView.findViewById(R.id.btn_cancelar_cita);
            imgIcono = (ImageView) itemView.findViewById(R.id.img_icono);

        }

        /**
         * Called on every bind, including when a recycled holder gets a new Cita, so every view
         * state and listener is set again here rather than in the constructor.
         */
        public void bindTo(final Cita item, Resources res, int position) {

            // The context must be an Activity, or this cast throws. The icon URL is the
            // icon base URL plus iconoCita plus ".svg". The placeholder shows until the SVG
            // arrives.
            SvgLoader.pluck()
                    .with( (Activity) context )
                    .setPlaceHolder(0, R.drawable.plantilla_tarjeta_virtual)
                    .load(VariablesGlobales.DatosGenerales.getUrlIconos() + item.iconoCita + ".svg", imgIcono);

            txtDescripcion.setText(item.descripcion);
            txtCentro.setText(item.centroNombre);
            txtFecha.setText(item.fecha);
            txtHora.setText(item.hora);
            // Hidden by default; the estadoCita branches below show it only for a cancelled
            // appointment.
            txtEstado.setVisibility(View.GONE);

            // A new listener is set on each bind so that it captures the Cita now shown in this
            // row, not the one bound before recycling.
            btnCancelarCita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder (context);

                    builder.setTitle("Atención");
                    builder.setMessage("¿Está seguro de que desea cancelar esta cita?");

                    builder.setPositiveButton("Cancelar cita", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The web service call runs on a new thread because it is a blocking
                            // network request, which Android does not allow on the main thread.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final RespuestaCancelarCitaPrevia respuestaCancelarCitaPrevia = WSRest.cancelarCitaPrevia(context, item.idCita);

                                    ( (Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Back on the UI thread, which Toasts and adapter
                                            // notifications need. A null error means success;
                                            // otherwise the server's error_mensaje is shown, or a
                                            // generic message when that is null or empty.
                                            if (respuestaCancelarCitaPrevia.error == null) {
                                                Toast.makeText(context, "Cita cancelada con éxito", Toast.LENGTH_SHORT).show();
                                                // Example: an ACTIVA row is cancelled, estadoCita
                                                // becomes CANCELADA, and the redraw triggered next
                                                // rebinds it with red status text and an invisible
                                                // button.
                                                item.estadoCita = "CANCELADA";
                                                notifyDataSetChanged();
                                            }
                                            else if (Funciones.stringNullOrEmpty(respuestaCancelarCitaPrevia.error_mensaje))
                                                Toast.makeText(context, "Se ha producido un error", Toast.LENGTH_SHORT).show();
                                            else
                                                Toast.makeText(context, respuestaCancelarCitaPrevia.error_mensaje, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            thread.start();

                        }
                    });

                    // Empty listener: the button only closes the dialog and nothing is cancelled.
                    builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });

            txtEstado.setText(item.estadoCita);

            // Only ACTIVA shows the cancel button; CANCELADA shows the status in red instead. The
            // other four known states hide both the button and the label.
            if (item.estadoCita.equals("ACTIVA")) {
                txtEstado.setTextColor(res.getColor(R.color.verde));
                btnCancelarCita.setVisibility(View.VISIBLE);
                txtEstado.setVisibility(View.GONE);
            }
            else if (item.estadoCita.equals("CANCELADA")) {
                txtEstado.setTextColor(res.getColor(R.color.rojo));
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used in the
                // other states.
                btnCancelarCita.setVisibility(View.INVISIBLE);
                txtEstado.setVisibility(View.VISIBLE);
            }
            else if (item.estadoCita.equals("PRESENTADA")) {
                btnCancelarCita.setVisibility(View.GONE);
                txtEstado.setVisibility(View.GONE);
            }
            else if (item.estadoCita.equals("NO PRESENTADA")) {
                btnCancelarCita.setVisibility(View.GONE);
                txtEstado.setVisibility(View.GONE);
            }
            else if (item.estadoCita.equals("PENDIENTE")) {
                btnCancelarCita.setVisibility(View.GONE);
                txtEstado.setVisibility(View.GONE);
            }
            else if (item.estadoCita.equals("CONFIRMADA")) {
                btnCancelarCita.setVisibility(View.GONE);
                txtEstado.setVisibility(View.GONE);
            }
        }
    }
}
