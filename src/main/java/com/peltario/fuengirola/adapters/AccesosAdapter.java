/*
 * Fills a RecyclerView with access records, where each row is either a date separator or an entry
 * showing a name, a reformatted date and a centre name. The adapter hands each list item and its
 * position to the view holder's bindTo. bindTo uses the item's separadorFecha flag to choose which
 * of the row's four TextViews are visible.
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
import com.peltario.fuengirola.webservices.modelos.Acceso;

import java.util.List;

public class AccesosAdapter extends RecyclerView.Adapter<AccesosAdapter.AccesosViewHolder>
{
    public Context context;
    public List<Acceso> recyclerList;
    public Resources resources;

    public LayoutInflater layoutInflater;

    public AccesosAdapter(Context context, List<Acceso> recyclerList) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
    }

    @Override
    public AccesosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_acceso, parent, false);
        return new AccesosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccesosViewHolder holder, final int position)
    {
        Acceso item = recyclerList.get(position);
        holder.bindTo(item, resources, position);
    }

    @Override
    public int getItemCount()
    {
        return this.recyclerList.size();
    }

    public class AccesosViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txtNombre;
        private TextView txtFecha;
        private TextView txtDescripcion;
        private TextView txtSeparador;

        public AccesosViewHolder(View itemView)
        {
            super(itemView);

            txtNombre = (TextView)itemView.findViewById(R.id.txt_nombre);
            txtFecha = (TextView)itemView.findViewById(R.id.txt_fecha);
            txtDescripcion = (TextView)itemView.findViewById(R.id.txt_descripcion);
            txtSeparador = (TextView)itemView.findViewById(R.id.txt_separador);
        }

        /**
         * Holders are recycled, so each branch resets the visibility of all four views instead of
         * relying on the state left by the previous item.
         */
        public void bindTo(Acceso item, Resources resources, final int position)
        {
            if(!item.separadorFecha)
            {
                txtSeparador.setVisibility(View.GONE);
                txtNombre.setVisibility(View.VISIBLE);
                txtFecha.setVisibility(View.VISIBLE);
                txtDescripcion.setVisibility(View.VISIBLE);

                txtNombre.setText(item.nombreAmbito);

                if(item.fecha != null) {
                    // The web service date string is parsed and formatted back through Funciones,
                    // so the shown text follows dateToWSString's format. A null date clears the
                    // field so a recycled row does not keep the old text.
                    txtFecha.setText(Funciones.dateToWSString(Funciones.WSStringToDate(item.fecha)));
                } else {
                    txtFecha.setText("");
                }

                txtDescripcion.setText(item.nombreCentro);
            }
            else
            {
                txtSeparador.setVisibility(View.VISIBLE);
                txtNombre.setVisibility(View.GONE);
                txtFecha.setVisibility(View.GONE);
                txtDescripcion.setVisibility(View.GONE);

                // In a separator row the fecha field is shown unparsed, as the heading text.
                txtSeparador.setText(item.fecha);
            }
        }
    }
}
