/*
 * Read-only list of UsoBono records, one row per use, showing the ambitoNombre, the fecha string
 * and the descripcion. Rows have no click handling; the adapter only maps positions of the
 * supplied list to inflated itemlist_uso_bono rows.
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
import com.peltario.fuengirola.webservices.modelos.UsoBono;

import java.util.List;

public class UsosBonoAdapter extends RecyclerView.Adapter<UsosBonoAdapter.UsosViewHolder> {

    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied, and read by position in onBindViewHolder. Changes the caller
     * makes appear only after the adapter is notified.
     */
    public List<UsoBono> recyclerList;
    public Resources resources;


    public UsosBonoAdapter(Context context, List<UsoBono> recyclerList) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
    }

    @Override
    public UsosBonoAdapter.UsosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_uso_bono, parent, false);
        return new UsosBonoAdapter.UsosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UsosBonoAdapter.UsosViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class UsosViewHolder extends RecyclerView.ViewHolder {

        private TextView txtNombre;
        private TextView txtFecha;
        private TextView txtDescripcion;

        public UsosViewHolder(View itemView) {
            super(itemView);
            txtNombre = itemView.findViewById(R.id.txt_nombre);
            txtFecha = itemView.findViewById(R.id.txt_fecha);
            txtDescripcion = itemView.findViewById(R.id.txt_descripcion);
        }

        /**
         * All three views are made visible and refilled on every bind, so a reused holder never
         * keeps a hidden state or text from an earlier row. fecha is shown exactly as stored, with
         * no date formatting.
         */
        public void bindTo(UsoBono item, Resources resources, int position) {

            txtNombre.setVisibility(View.VISIBLE);
            txtFecha.setVisibility(View.VISIBLE);
            txtDescripcion.setVisibility(View.VISIBLE);
            txtNombre.setText(item.ambitoNombre);
            txtFecha.setText(item.fecha);
            txtDescripcion.setText(item.descripcion);

        }
    }
}
