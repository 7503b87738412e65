/*
 * Binds a list of EventoIcs items to RecyclerView rows that show each event's summary and, when it
 * has one, its start date formatted by Funciones.dateToString. The RecyclerView reads getItemCount
 * for the size, inflates rows through onCreateViewHolder, and calls onBindViewHolder, which takes
 * the item at that position and passes it to the holder's bindTo. The adapter keeps the caller's
 * list by reference, so later changes to it show only after the owner notifies the adapter.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.Calendar.EventoIcs;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;

import java.util.List;

public class CalendarIcsAdapter extends RecyclerView.Adapter<CalendarIcsAdapter.CalendarIcsViewHolder> {
    public List<EventoIcs> recyclerList;
    public Context context;
    public Resources resources;
    public LayoutInflater layoutInflater;

    public CalendarIcsAdapter(Context context, List<EventoIcs> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
    }

    /**
     * Looks up the title and date views once per inflated row, so later binds only set text.
     */
    public class CalendarIcsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNombre, txtFecha;

        public CalendarIcsViewHolder(View itemView) {
            super(itemView);

            this.txtNombre = itemView.findViewById(R.id.txt_titulo);
            this.txtFecha = itemView.findViewById(R.id.txt_fecha);
        }

        /**
         * The date view shows the start date, or is cleared when the event has none.
         */
        public void bindTo(EventoIcs evento, Resources resources, final int position) {
            txtNombre.setText(evento.summary);
            if (evento.dtStart != null) {
                txtFecha.setText(Funciones.dateToString(evento.dtStart));
            } else {
                // Holders are recycled, so without this reset a row for an event with no start
                // date would keep the date of whatever event the view showed before.
                txtFecha.setText("");
            }
        }
    }

    @Override
    public CalendarIcsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_noticia, parent, false);
        return new CalendarIcsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarIcsViewHolder holder, int position) {
        // The position comes from the RecyclerView and lies in 0 to getItemCount() - 1, so get
        // does not go out of range unless the list changes without a notify.
        EventoIcs actual = recyclerList.get(position);
        holder.bindTo(actual, resources, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return recyclerList.size();
    }
}
