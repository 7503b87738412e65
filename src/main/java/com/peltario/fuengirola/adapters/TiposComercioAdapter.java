/*
 * Shows CentrosAsociadosCategoria entries as buttons, one of which is highlighted as the
 * selection. The selected position lives in a static field that the constructor resets to the
 * first item. A click stores the tapped position, rebinds every row to move the highlight, and
 * reports the category's CentrosAsociadosCategoriasId to the optional listener.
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
import com.peltario.fuengirola.webservices.modelos.CentrosAsociadosCategoria;

import java.util.ArrayList;

public class TiposComercioAdapter extends RecyclerView.Adapter<TiposComercioAdapter.TiposViewHolder> {

    public ArrayList<CentrosAsociadosCategoria> recyclerList;
    public Context context;
    public LayoutInflater inflater;
    public Resources resources;
    private ListItemClickListener itemClickListener;
    /**
     * Static, so it is shared by every instance of this adapter. Creating any new adapter resets
     * the selection for all of them to position 0.
     */
    private static int seleccionado;

    public TiposComercioAdapter(Context context, ArrayList<CentrosAsociadosCategoria> recyclerList, ListItemClickListener itemClickListener) {
        this.recyclerList = recyclerList;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.itemClickListener = itemClickListener;
        seleccionado = 0;
    }

    @Override
    public TiposViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_ambito, parent, false);
        return new TiposViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TiposViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class TiposViewHolder extends RecyclerView.ViewHolder {
        public Button btnNombre;

        public TiposViewHolder(View itemView) {
            super(itemView);
            btnNombre = itemView.findViewById(R.id.btn_ambito);
        }

        public void bindTo(CentrosAsociadosCategoria item, Resources resources, int i) {

            // se cambian colores de boton seleccionado o no
            if (seleccionado == i) {
                // The selected row gets a naranjillo background with negro text, and every other
                // row gets colorPrimary with blanco. Both branches set both colours because a
                // reused holder may carry the other state.
                btnNombre.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.naranjillo));
                btnNombre.setTextColor(ContextCompat.getColorStateList(context, R.color.negro));
            } else {
                btnNombre.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));
                btnNombre.setTextColor(ContextCompat.getColorStateList(context, R.color.blanco));
            }


            btnNombre.setText(item.Nombre);

            if (seleccionado == -1) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemView, 0);
                }
            }

            btnNombre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is the position captured when this row was bound. notifyDataSetChanged
                    // rebinds all rows so the old choice loses its highlight: tapping row 2 after
                    // row 0 repaints row 0 in colorPrimary and row 2 in naranjillo.
                    seleccionado = i;
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item.CentrosAsociadosCategoriasId);
                    }
                }
            });
        }
    }
}
