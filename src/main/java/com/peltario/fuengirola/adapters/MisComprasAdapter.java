/*
 * Shows the citizen's purchases in one list that mixes two kinds of row, both built from the
 * Compra model: date separator rows and purchase rows. Both kinds share one layout. bindTo reads
 * separadorFecha on each item to decide which views to show, so the caller has to insert the
 * separator items into the list where they should appear.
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
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.Compra;

import java.util.List;

public class MisComprasAdapter extends RecyclerView.Adapter<MisComprasAdapter.ComprasViewHolder> {


    /**
     * Separator and purchase items sit in the same list, and getItemCount counts both kinds.
     */
    public List<Compra> recyclerList;
    public LayoutInflater layoutInflater;
    public Context context;
    public Resources resources;

    public MisComprasAdapter(Context context, List<Compra> items) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = items;
        resources = context.getResources();
    }

    @Override
    public ComprasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_compra, parent, false);

        return new ComprasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ComprasViewHolder holder, final int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class ComprasViewHolder extends RecyclerView.ViewHolder {


        /**
         * These views stay private to the holder, since only bindTo sets them.
         */
        private TextView txtNombre;
        private TextView txtFecha;
        private TextView txtImporte;
        private TextView txtDescripcion;
        private TextView txtSeparador;

        public ComprasViewHolder(View view) {
            super(view);

            txtNombre = (TextView) view.findViewById(R.id.txt_nombre);
            txtFecha = (TextView) view.findViewById(R.id.txt_fecha);
            txtImporte = (TextView) view.findViewById(R.id.txt_importe);
            txtDescripcion = (TextView) view.findViewById(R.id.txt_descripcion);
            txtSeparador = (TextView) view.findViewById(R.id.txt_separador);



        }

        public void bindTo(final Compra item, Resources resources, final int position){


            // Every view's visibility is set in both branches because a holder can be recycled
            // from a separator to a purchase or back; leaving one out would show stale views.
            if (item.separadorFecha == false) {
                txtSeparador.setVisibility(View.GONE);
                txtNombre.setVisibility(View.VISIBLE);
                txtFecha.setVisibility(View.VISIBLE);
                txtImporte.setVisibility(View.VISIBLE);
                txtDescripcion.setVisibility(View.VISIBLE);
                txtNombre.setText(item.ambitoNombre);
                // The date string is parsed with WSStringToDate and printed again with
                // dateToWSString before it is displayed.
                txtFecha.setText(Funciones.dateToWSString(Funciones.WSStringToDate(item.fecha)));
                // importe must not be null; its toString text gets the euro sign appended, so for
                // example 12.5 shows as "12.5€".
                txtImporte.setText(item.importe.toString() + "€");
                txtDescripcion.setText(item.centroNombre);
            }
            else
            {
                txtSeparador.setVisibility(View.VISIBLE);
                txtNombre.setVisibility(View.GONE);
                txtFecha.setVisibility(View.GONE);
                txtImporte.setVisibility(View.GONE);
                txtDescripcion.setVisibility(View.GONE);
                // Separator rows show fecha as received, without the parsing applied to purchase
                // rows.
                txtSeparador.setText(item.fecha);
            }
        };

    }
}
