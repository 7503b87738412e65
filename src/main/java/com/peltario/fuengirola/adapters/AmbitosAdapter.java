/*
 * Shows the ámbitos as a list of buttons. The selected position is drawn with a white background
 * and primary-coloured text, and the others with a transparent background and white text. The
 * selected position is a static field, so all instances share it and it outlives a single adapter.
 * The first bind after construction reports the current selection to the ListItemClickListener
 * once. Each later tap stores the new position, redraws every row and reports the tap.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.webservices.modelos.Ambito;

import java.util.ArrayList;

public class AmbitosAdapter extends RecyclerView.Adapter<AmbitosAdapter.AmbitoViewHolder>
{
    public Context context;
    public ArrayList<Ambito> recyclerList;
    public Resources resources;
    public LayoutInflater inflater;
    /**
     * Static, so the write through this in the constructor and every click change the one value
     * seen by every AmbitosAdapter.
     */
    private static int seleccionado = -1;
    /**
     * Guards the initial report so it happens once per adapter, on whichever row is bound first.
     */
    private boolean notificado = false;

    private ListItemClickListener itemClickListener;


    public AmbitosAdapter(Context context, ArrayList<Ambito> recyclerList, int seleccionado, ListItemClickListener itemClickListener)
    {
        this.recyclerList = recyclerList;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();

        this.itemClickListener = itemClickListener;
        // A selection kept from a longer list of another visit counts as none.
        this.seleccionado = seleccionado < recyclerList.size() ? seleccionado : -1;
        // An out-of-range selection falls back to the first item when there is one. For example,
        // seleccionado 5 with a 3-item list becomes 0. An empty list leaves -1.
        if (this.seleccionado == -1 && !recyclerList.isEmpty())
            this.seleccionado = 0;
    }

    @Override
    public AmbitoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_ambito, parent, false);
        return new AmbitoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AmbitoViewHolder holder, final int position)
    {
        Ambito item = recyclerList.get(position);
        holder.bindTo(item, resources, position);
    }

    @Override
    public int getItemCount()
    {
        return this.recyclerList.size();
    }

    public class AmbitoViewHolder extends RecyclerView.ViewHolder
    {
        public Button btnNombre;

        public AmbitoViewHolder(View itemView)
        {
            super(itemView);

            btnNombre = (Button)itemView.findViewById(R.id.btn_ambito);
        }

        public void bindTo(Ambito ambito, Resources resources, final int position)
        {
            if (seleccionado == position) {
                btnNombre.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.blanco));
                btnNombre.setTextColor(ContextCompat.getColorStateList(context, R.color.colorPrimary));
            } else {
                btnNombre.setBackgroundTintList(ContextCompat.getColorStateList(context, android.R.color.transparent));
                btnNombre.setTextColor(ContextCompat.getColorStateList(context, R.color.blanco));
            }
            btnNombre.setText(ambito.nombre);

            // The initial report is sent from the first row bound, but it carries the selected
            // position rather than that row's position. The listener therefore gets the stored
            // index even when another row binds first.
            if (seleccionado == -1 && !notificado) {
                notificado = true;
                // Sin selección previa se notifica el primer elemento
                if (itemClickListener != null)
                    itemClickListener.onItemClick(this.itemView, 0);
            } else if (seleccionado != -1 && !notificado && itemClickListener != null) {
                notificado = true;
                itemClickListener.onItemClick(this.itemView, seleccionado);
            }


            btnNombre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seleccionado = position;
                    // Rebinds every row so the previous selection loses its highlight; the
                    // listener gets the position captured when this row was bound.
                    notifyDataSetChanged();
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, position);
                }
            });
        }
    }
}
