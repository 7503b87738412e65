/*
 * Lists event categories as buttons, each showing an EventosCategoria's Nombre on its own tinted
 * copy of the login_shapelogin shape. A tap reports the category's CategoriaId to an optional
 * ListItemClickListener. It uses the same item layout and button id as the centre category list.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.webservices.modelos.EventosCategoria;

import java.util.ArrayList;

public class TiposEventoAdapter extends RecyclerView.Adapter<TiposEventoAdapter.TiposViewHolder> {


    /**
     * Holds the caller's list by reference. onBindViewHolder reads it by position and getItemCount
     * follows its size, so changes show only after the adapter is notified.
     */
    public ArrayList<EventosCategoria> recyclerList;
    public Context context;
    public LayoutInflater inflater;
    public Resources resources;
    private ListItemClickListener itemClickListener;


    public TiposEventoAdapter(Context context, ArrayList<EventosCategoria> recyclerList, ListItemClickListener itemClickListener) {
        this.recyclerList = recyclerList;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.itemClickListener = itemClickListener;
    }

    @Override
    public TiposViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_tipos_centro, parent, false);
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
            btnNombre = itemView.findViewById(R.id.txt_categoria);
        }
        public void bindTo(EventosCategoria item, Resources resources, int i) {

            btnNombre.setText(item.Nombre);

            // mutate keeps the tint local to this button instead of shared with other users of the
            // shape. A missing or empty Color paints it black, and any other value must be a
            // string Color.parseColor accepts, or binding throws IllegalArgumentException.
            Drawable mDrawable = context.getDrawable(R.drawable.login_shapelogin).mutate();
            if (Funciones.stringNullOrEmpty(item.Color)) {
                mDrawable.setTint(Color.parseColor("#000000"));
            } else {
                mDrawable.setTint(Color.parseColor(item.Color));
            }

            // Set BackgroundDrawable
            btnNombre.setBackground(mDrawable);

            // The listener is optional. A click reports CategoriaId through onItemClick.
            btnNombre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item.CategoriaId);
                    }

                }
            });
        }
    }
}
