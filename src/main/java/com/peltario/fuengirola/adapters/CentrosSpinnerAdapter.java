/*
 * Lists Centro names as tappable text rows and passes each tap to the ListItemClickListener with
 * the row's position, leaving any selection handling to that listener. primeraPosicion returns the
 * first centre, or null when the list is empty. The list is kept by reference, so changes to it
 * appear only after the owner notifies the adapter.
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

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.webservices.modelos.Centro;

import java.util.ArrayList;

public class CentrosSpinnerAdapter extends RecyclerView.Adapter<CentrosSpinnerAdapter.CentrosSpinnerViewHolder> {
    public ArrayList<Centro> recyclerList;
    public Context context;
    public Resources resources;
    public LayoutInflater inflater;
    private ListItemClickListener itemClickListener;
    private int idCentroSel;
    private String idAmbito;

    public CentrosSpinnerAdapter(Context context, ArrayList<Centro> recyclerList, ListItemClickListener listener) {
        this.recyclerList = recyclerList;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.itemClickListener = listener;
        this.idAmbito = idAmbito;
        this.idCentroSel = idCentroSel;
    }

    public class CentrosSpinnerViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCentro;

        public CentrosSpinnerViewHolder(View itemView) {
            super(itemView);
            txtCentro = itemView.findViewById(R.id.txt_centro);
        }

        public void bindTo(final Centro centro, Resources resources, final int position) {
            txtCentro.setText(centro.nombre);
            // The listener is attached to the text view, and it is replaced on every bind so the
            // reported position matches the current bind.
            txtCentro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Only the clicked view and the position are reported; the receiver looks
                        // up the Centro itself, for example from recyclerList.
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public CentrosSpinnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_centro_spinner, parent, false);
        return new CentrosSpinnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CentrosSpinnerViewHolder holder, int position) {
        Centro actual = recyclerList.get(position);
        holder.bindTo(actual, resources, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public Centro primeraPosicion() {
        // Returns null for an empty list instead of throwing, so callers must check for null
        // before using the result.
        if (this.recyclerList.size() != 0) {
            return this.recyclerList.get(0);
        } else {
            return null;
        }
    }
}
