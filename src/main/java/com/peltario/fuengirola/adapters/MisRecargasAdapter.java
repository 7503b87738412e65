/*
 * Lists the user's balance top-ups, where the list mixes real top-up entries with date separator
 * entries. The separadorFecha flag on each Recarga decides which of the two row layouts shows.
 * Real entries show a reformatted date and the amount with a euro sign. Their name and description
 * are either fixed strings for virtual top-ups or the area and centre names.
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
import com.peltario.fuengirola.webservices.modelos.Recarga;

import java.util.List;

public class MisRecargasAdapter extends RecyclerView.Adapter<MisRecargasAdapter.RecargasViewHolder> {

    public LayoutInflater layoutInflater;
    public Context context;
    /**
     * The caller's list is stored by reference. It must already contain the separator entries in
     * the order they are to appear.
     */
    public List<Recarga> recyclerList;
    public Resources resources;

    public MisRecargasAdapter(Context context, List<Recarga> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
    }

    @Override
    public RecargasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_recarga, parent, false);
        return new RecargasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecargasViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class RecargasViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDescripcion, txtFecha, txtImporte, txtNombre, txtSeparador;

        public RecargasViewHolder(View itemView) {
            super(itemView);

            txtNombre = (TextView) itemView.findViewById(R.id.txt_nombre);
            txtFecha = (TextView) itemView.findViewById(R.id.txt_fecha);
            txtImporte = (TextView) itemView.findViewById(R.id.txt_importe);
            txtDescripcion = (TextView) itemView.findViewById(R.id.txt_descripcion);
            txtSeparador = (TextView) itemView.findViewById(R.id.txt_separador);
        }

        /**
         * Every view's visibility is set in both branches, because one holder can be reused for a
         * separator row and later for a normal row.
         */
        public void bindTo(final Recarga item, Resources resources, final int position) {

            if (!item.separadorFecha) {
                txtSeparador.setVisibility(View.GONE);
                txtNombre.setVisibility(View.VISIBLE);
                txtFecha.setVisibility(View.VISIBLE);
                txtImporte.setVisibility(View.VISIBLE);
                txtDescripcion.setVisibility(View.VISIBLE);

                // The date is parsed and written back out through the Funciones helpers, so the
                // text shown is whatever dateToWSString produces for it.
                txtFecha.setText(Funciones.dateToWSString(Funciones.WSStringToDate(item.fecha)));
                // The text is importe's own toString followed by "€". importe must not be null.
                txtImporte.setText(item.importe.toString() + "€");

                // Virtual top-ups get fixed string resources. All other top-ups show their area
                // and centre names.
                if (item.esRecargaSaldoVirtual) {
                    txtNombre.setText(R.string.recarga_virtual);
                    txtDescripcion.setText(R.string.web);
                }
                else {
                    txtNombre.setText(item.ambitoNombre);
                    txtDescripcion.setText(item.centroNombre);
                }

            }

            else {
                txtSeparador.setVisibility(View.VISIBLE);
                txtNombre.setVisibility(View.GONE);
                txtFecha.setVisibility(View.GONE);
                txtImporte.setVisibility(View.GONE);
                txtDescripcion.setVisibility(View.GONE);
                // Separator rows show fecha as it comes, without the parse-and-format step used
                // for normal rows.
                txtSeparador.setText(item.fecha);
            }
        }

    }
}
