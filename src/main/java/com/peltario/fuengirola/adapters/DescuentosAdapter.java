/*
 * Lists Descuento items, filling each row with the establishment, discount, description and
 * validity text from the item's getters. Every row's activate button opens the same "coming soon"
 * dialog through Funciones.mostrarDialogProximamente, whatever the item is.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.Descuento;

import java.util.List;

public class DescuentosAdapter extends RecyclerView.Adapter<DescuentosAdapter.DescuentosViewHolder> {

    public List<Descuento> recyclerList;
    public LayoutInflater inflater;
    public Context context;
    public Resources resources;

    /**
     * Stores the caller's list reference, so getItemCount and binds follow that list.
     */
    public DescuentosAdapter(Context context, List<Descuento> recyclerList){
        this.recyclerList=recyclerList;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        resources=context.getResources();
    }

    @NonNull
    @Override
    public DescuentosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_descuento, parent, false);
        return new DescuentosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DescuentosViewHolder holder, int position) {
        // The item at this position is bound together with the adapter's Resources.
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }


    public class DescuentosViewHolder extends RecyclerView.ViewHolder {

        public TextView txtEstablecimiento, txtDescuento, txtDescripcion, txtValido;
        public Button btnActivar;

        public DescuentosViewHolder(@NonNull View itemView) {
            super(itemView);

            txtEstablecimiento = itemView.findViewById(R.id.txt_establecimiento);
            txtDescuento = itemView.findViewById(R.id.txt_descuento);
            txtDescripcion = itemView.findViewById(R.id.txt_descripcion);
            txtValido = itemView.findViewById(R.id.txt_valido);
            btnActivar = itemView.findViewById(R.id.btn_activar);
        }

        public void bindTo(Descuento descuento, Resources resources, int position){
            txtEstablecimiento.setText(descuento.getEstablecimiento());
            txtDescuento.setText(descuento.getDescuento());
            txtDescripcion.setText(descuento.getDescripcion());
            txtValido.setText(descuento.getValido());

            // A new listener is set on each bind; it does not use the descuento, so the button
            // does the same thing on every row.
            btnActivar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Funciones.mostrarDialogProximamente(context);
                }
            });
        }
    }
}
