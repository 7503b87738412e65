/*
 * Lists centre categories as buttons, one per CentrosMunicipalesCategoria, each labelled with its
 * Nombre and painted in the category's own colour. A click passes the category's
 * CentrosMunicipalesCategoriaId to the supplied ListItemClickListener, which decides what happens
 * next.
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
import com.peltario.fuengirola.webservices.modelos.CentrosMunicipalesCategoria;

import java.util.ArrayList;

public class TiposCentroAdapter extends RecyclerView.Adapter<TiposCentroAdapter.TiposViewHolder> {


    /**
     * Holds the caller's list by reference rather than a copy. Rows are read from it by position,
     * so the caller must notify the adapter after changing it.
     */
    public ArrayList<CentrosMunicipalesCategoria> recyclerList;
    public Context context;
    public LayoutInflater inflater;
    public Resources resources;
    private ListItemClickListener itemClickListener;


    public TiposCentroAdapter(Context context, ArrayList<CentrosMunicipalesCategoria> recyclerList, ListItemClickListener itemClickListener) {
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
        // Each bind repaints the button from scratch, so a reused holder never keeps the text or
        // colour of a previous category.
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
        public void bindTo(CentrosMunicipalesCategoria item, Resources resources, int i) {

            btnNombre.setText(item.Nombre);

            // mutate gives this button its own drawable state, so the tint does not recolour other
            // views loaded from the same shape resource. A null or empty Color falls back to
            // black. Any other value goes to Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse.
            Drawable mDrawable = context.getDrawable(R.drawable.login_shapelogin).mutate();
            if (Funciones.stringNullOrEmpty(item.Color)) {
                mDrawable.setTint(Color.parseColor("#000000"));
            } else {
                mDrawable.setTint(Color.parseColor(item.Color));
            }

            // Set BackgroundDrawable
            btnNombre.setBackground(mDrawable);

            // The listener is optional, and with null a click does nothing. onItemClick serves as
            // the click callback and receives CentrosMunicipalesCategoriaId.
            btnNombre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item.CentrosMunicipalesCategoriaId);
                    }

                }
            });
        }
    }
}
