/*
 * Shows a row of text buttons with one selected position highlighted. The selected index lives in
 * the static field seleccionado, which is shared by every instance of the adapter and reset to 0
 * by each constructor. A tap stores the tapped position, redraws all rows so the colours follow
 * the new selection, and reports the position to the optional listener.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.ListItemClickListener;

import java.util.ArrayList;

public class CategoriaContenidoAdapter extends RecyclerView.Adapter<CategoriaContenidoAdapter.CategoriaContenidoViewHolder> {
    /**
     * Static, so two adapters on screen at once share one selection, and creating a new adapter
     * changes the highlight of an existing one.
     */
    private static int seleccionado;
    public ArrayList<String> recyclerList;
    public Context context;
    public Resources resources;
    public LayoutInflater inflater;
    private ListItemClickListener itemClickListener;

    public CategoriaContenidoAdapter(Context context, ArrayList<String> recyclerList, ListItemClickListener listener) {
        this.recyclerList = recyclerList;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.itemClickListener = listener;
        // This writes the shared static field through the instance, so the first item becomes
        // selected in every instance.
        this.seleccionado = 0;
    }

    public class CategoriaContenidoViewHolder extends RecyclerView.ViewHolder {
        public Button btnNombre;

        public CategoriaContenidoViewHolder(View itemView) {
            super(itemView);
            btnNombre = itemView.findViewById(R.id.btn_ambito);
        }

        public void bindTo(final String actual, Resources resources, final int position) {

            // The selected button gets the naranjillo background with black text, and every other
            // button gets colorPrimary with white text. Both branches run on each bind so recycled
            // buttons never keep an old highlight.
            if (seleccionado == position) {
                btnNombre.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.naranjillo));
                btnNombre.setTextColor(ContextCompat.getColorStateList(context, R.color.negro));
            } else {
                btnNombre.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary));
                btnNombre.setTextColor(ContextCompat.getColorStateList(context, R.color.blanco));
            }
            btnNombre.setText(actual);

            if (seleccionado == -1 && itemClickListener != null) {
                itemClickListener.onItemClick(itemView, 0);
            }

            btnNombre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. For example, with 0 selected, a tap
                    // on position 2 sets seleccionado to 2, and the full refresh repaints row 0 in
                    // the normal colours and row 2 in the highlight.
                    seleccionado = position;
                    notifyDataSetChanged();

                    // The listener is optional; with none set, a tap only moves the highlight.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public CategoriaContenidoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_ambito, parent, false);
        return new CategoriaContenidoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriaContenidoViewHolder holder, int position) {
        String actual = recyclerList.get(position);
        holder.bindTo(actual, resources, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return recyclerList.size();
    }
}
