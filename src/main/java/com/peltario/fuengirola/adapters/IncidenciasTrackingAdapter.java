/*
 * Lists the status history of one incident, one row per tracking entry taken from the detail web
 * service response. onCreateViewHolder inflates the row layout, and the holder caches its icon and
 * text views. onBindViewHolder passes each entry to bindTo, which sets a status icon and a line
 * holding the status name and date. The list is shown in the order the caller gives it.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIncidenciaDetalleApi;

import java.util.List;

public class IncidenciasTrackingAdapter extends RecyclerView.Adapter<IncidenciasTrackingAdapter.IncidenciaTrackingViewHolder> {


    public List<RespuestaIncidenciaDetalleApi.Tracking> recyclerList;
    public LayoutInflater layoutInflater;
    public Context context;
    public Resources resources;

    /**
     * Keeps a reference to the caller's list, not a copy; Resources are read once here and handed
     * to every bindTo call.
     */
    public IncidenciasTrackingAdapter(Context context, List<RespuestaIncidenciaDetalleApi.Tracking> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
    }

    @Override
    public IncidenciasTrackingAdapter.IncidenciaTrackingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_trazabilidad, parent, false);

        return new IncidenciasTrackingAdapter.IncidenciaTrackingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IncidenciasTrackingAdapter.IncidenciaTrackingViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    /**
     * Holds only the icon and the text line, found once per inflated row and reused as rows are
     * recycled.
     */
    public class IncidenciaTrackingViewHolder extends RecyclerView.ViewHolder {


        public TextView icEstado ;
        public TextView txtEstado ;


        public IncidenciaTrackingViewHolder(View view) {
            super(view);

            icEstado = (TextView) view.findViewById(R.id.ic_estado);
            txtEstado = (TextView) view.findViewById(R.id.txt_estado);


        }

        public void bindTo(final RespuestaIncidenciaDetalleApi.Tracking item, Resources resources, final int position){

            // Uses the same exact status strings and icons as IncidenciasAdapter. An unmatched
            // name clears the icon, and a null name throws.
            if(item.estadoNombre.equals("ABIERTA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_abierta));
            }
            else if(item.estadoNombre.equals("CANCELADA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_cancelada));
            }
            else if(item.estadoNombre.equals("CERRADA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_cerrada));
            }
            else if(item.estadoNombre.equals("LEÍDA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_leida));
            }
            else if (item.estadoNombre.equals("TRAMITADA")){
                icEstado.setBackground(resources.getDrawable(R.drawable.ic_incidencia_tramitada));

            }
            else {
                // Clearing matters for recycled rows, which would otherwise keep an earlier
                // entry's icon.
                icEstado.setBackground(null);
            }

            // Produces a line such as "CERRADA - " followed by the date string as the service sent
            // it; a null date prints as "null".
            txtEstado.setText(item.estadoNombre + " - " +item.fecha);

        };

    }
}
