/*
 * Shows the citizen's incidents from the web service as expandable cards in a RecyclerView.
 * onCreateViewHolder inflates one card layout, and the holder looks up its views once.
 * onBindViewHolder then hands the item at each position to bindTo, which fills the texts, picks
 * status and priority icons, collapses the detail section and wires the arrow and details buttons.
 * The details button opens IncidenciaDetalleActivity with the incident id, using the Context given
 * to the adapter.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.IncidenciaDetalleActivity;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoIncidenciasCiudadanoApi;

import java.util.List;

public class IncidenciasAdapter extends RecyclerView.Adapter<IncidenciasAdapter.IncidenciaViewHolder> {


    /**
     * The caller's list is kept as is, so changes the caller makes to it appear here once the
     * adapter is notified.
     */
    public List<RespuestaListadoIncidenciasCiudadanoApi.Incidencia> recyclerList;
    public LayoutInflater layoutInflater;
    public Context context;
    /**
     * Read once from the context and passed to every bindTo call to load the icon drawables.
     */
    public Resources resources;

    public IncidenciasAdapter(Context context, List<RespuestaListadoIncidenciasCiudadanoApi.Incidencia> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
    }

    @Override
    public IncidenciasAdapter.IncidenciaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_incidencia, parent, false);

        return new IncidenciasAdapter.IncidenciaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IncidenciasAdapter.IncidenciaViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    /**
     * Inner, not static, so the details button listener can reach the adapter's context.
     */
    public class IncidenciaViewHolder extends RecyclerView.ViewHolder {


        public TextView txtIdIncidencia ;
        public TextView txtTipo ;
        public TextView txtFecha;
        public TextView txtEstado;
        public CardView cardIncidencia ;
        public TextView txtUbicacion;

        public ConstraintLayout detalles ;
        public Button btnFlecha;

        public TextView icUbicacion;
        public Button btnDetalles;
        public TextView icPrioridad;
        public TextView icEstado;
        public TextView icEstado2;

        /**
         * The lookups run once per holder; bindTo reuses these references each time RecyclerView
         * recycles the holder for another position.
         */
        public IncidenciaViewHolder(View view) {
            super(view);

            txtIdIncidencia = (TextView) view.findViewById(R.id.txt_id_incidencia);
            txtTipo = (TextView) view.findViewById(R.id.txt_tipo);
            txtFecha = (TextView) view.findViewById(R.id.txt_fecha);
            txtEstado = (TextView) view.findViewById(R.id.txt_estado);
            cardIncidencia = (CardView) view.findViewById(R.id.card_incidencia);
            txtUbicacion = (TextView) view.findViewById(R.id.txt_ubicacion);
            detalles = (ConstraintLayout) view.findViewById(R.id.constraint_detalles);
            btnFlecha = (Button) view.findViewById(R.id.btn_flecha);
            icUbicacion = (TextView) view.findViewById(R.id.ic_ubicacion);
            btnDetalles = (Button) view.findViewById(R.id.btn_detalles);
            icPrioridad = (TextView) view.findViewById(R.id.ic_prioridad);
            icEstado = (TextView) view.findViewById(R.id.ic_estado);
            icEstado2 = (TextView) view.findViewById(R.id.ic_estado_2);


        }

        public void bindTo(final RespuestaListadoIncidenciasCiudadanoApi.Incidencia item, Resources resources, final int position){


            // For an id of 42 the header reads "Incidencia 42".
            txtIdIncidencia.setText("Incidencia " + item.idIncidencia);
            txtTipo.setText(item.tipo);
            txtFecha.setText(item.fecha);
            txtEstado.setText(item.estado);

            // Status matching is exact and case-sensitive, including the accent in "LEÍDA". Any
            // other value clears the icons, and a null status throws.
            if(item.estado.equals("ABIERTA")){
                // icEstado and icEstado2 receive the same drawable in every branch, including the
                // clearing one.
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_abierta));
                icEstado2.setBackground(resources.getDrawable(R.drawable.ic_incidencia_abierta));
            }
            else if(item.estado.equals("CANCELADA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_cancelada));
                icEstado2.setBackground(resources.getDrawable(R.drawable.ic_incidencia_cancelada));
            }
            else if(item.estado.equals("CERRADA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_cerrada));
                icEstado2.setBackground(resources.getDrawable(R.drawable.ic_incidencia_cerrada));
            }
            else if(item.estado.equals("LEÍDA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_leida));
                icEstado2.setBackground(resources.getDrawable(R.drawable.ic_incidencia_leida));
            }
            else if (item.estado.equals("TRAMITADA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_tramitada));
                icEstado2.setBackground(resources.getDrawable(R.drawable.ic_incidencia_tramitada));
            }
            else {
                // Clearing matters because a recycled holder would otherwise keep the previous
                // item's status icon.
                icEstado.setBackground(null);
                icEstado2.setBackground(null);
            }

            // Priority uses the same exact matching. Unknown values clear the icon, and
            // null throws.
            if (item.prioridad.equals("ALTA")){
                icPrioridad.setBackground(resources.getDrawable(R.drawable.ic_prioridad_alta));
            }
            else if (item.prioridad.equals("MEDIA")){
                icPrioridad.setBackground(resources.getDrawable(R.drawable.ic_prioridad_media));
            }
            else if (item.prioridad.equals("BAJA")){
                icPrioridad.setBackground(resources.getDrawable(R.drawable.ic_prioridad_baja));
            }
            else {
                icPrioridad.setBackground(null);
            }

            // Every bind starts collapsed, so an expanded card does not pass its state to a
            // recycled holder; scrolling an expanded card away and back shows it collapsed again.
            detalles.setVisibility(View.GONE);

            // Since visibility was just set to GONE, this check sets the expand arrow on each
            // bind.
            if (detalles.getVisibility() == View.VISIBLE)
                btnFlecha.setBackground(resources.getDrawable(R.drawable.ic_collide));
            else if (detalles.getVisibility() == View.GONE)
                btnFlecha.setBackground(resources.getDrawable(R.drawable.ic_expand));

            // Each bind installs a new listener that replaces the last one. A tap flips the
            // details between GONE and VISIBLE and swaps the arrow to match; a view left INVISIBLE
            // would match neither branch, and the tap would change nothing.
            btnFlecha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detalles.getVisibility() == View.VISIBLE){
                        detalles.setVisibility(View.GONE);
                        btnFlecha.setBackground(resources.getDrawable(R.drawable.ic_expand));
                    }
                    else if (detalles.getVisibility() == View.GONE){
                        detalles.setVisibility(View.VISIBLE);
                        btnFlecha.setBackground(resources.getDrawable(R.drawable.ic_collide));
                    }
                }
            });

            // Each tap builds the Intent on a newly created thread and passes the id under the key
            // "idIncidencia", which the detail activity has to read under that exact name.
            btnDetalles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, IncidenciaDetalleActivity.class);
                            intent.putExtra("idIncidencia", item.idIncidencia);
                            context.startActivity(intent);
                        }
                    }).start();
                }
            });
        };

    }
}
