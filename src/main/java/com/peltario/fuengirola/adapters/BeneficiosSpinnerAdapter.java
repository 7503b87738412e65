/*
 * Shows benefit titles as a simple list of single-TextView rows, each reporting its position to
 * the ListItemClickListener given at construction when tapped. The adapter keeps no selection
 * state of its own and passes only the position, not the Beneficio.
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
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.webservices.modelos.Beneficio;

import java.util.ArrayList;

public class BeneficiosSpinnerAdapter extends RecyclerView.Adapter<BeneficiosSpinnerAdapter.BeneficiosSpinnerViewHolder>
{
    public Context context;
    public ArrayList<Beneficio> recyclerList;
    public Resources resources;
    public LayoutInflater inflater;

    /**
     * When null, taps are ignored.
     */
    private ListItemClickListener itemClickListener;

    public BeneficiosSpinnerAdapter(Context context, ArrayList<Beneficio> recyclerList, ListItemClickListener itemClickListener)
    {
        this.recyclerList = recyclerList;

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();

        this.itemClickListener = itemClickListener;
    }

    @Override
    public BeneficiosSpinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_centro_spinner, parent, false);
        // Reuses the centre spinner row layout, whose single TextView is filled with the benefit
        // title.
        return new BeneficiosSpinnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeneficiosSpinnerViewHolder holder, final int position)
    {
        Beneficio item = recyclerList.get(position);
        holder.bindTo(item, resources, position);
    }

    @Override
    public int getItemCount()
    {
        return this.recyclerList.size();
    }

    public class BeneficiosSpinnerViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtCentro;

        public BeneficiosSpinnerViewHolder(View itemView)
        {
            super(itemView);

            txtCentro = (TextView)itemView.findViewById(R.id.txt_centro);
        }

        public void bindTo(Beneficio beneficio, Resources resources, final int position)
        {
            txtCentro.setText(beneficio.titulo);

            // The click is set on the TextView, not the whole row, and reports the position
            // captured at bind time.
            txtCentro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, position);
                }
            });
        }
    }
}
