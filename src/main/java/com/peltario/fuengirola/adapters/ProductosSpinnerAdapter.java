/*
 * Binds Bono objects into single-text rows that show each name followed by its price in currency
 * format. primeraPosicion picks a default bono according to the modo fixed at construction.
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
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.webservices.modelos.Bono;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Lists bonos as tappable rows. A tap is reported to the listener through onItemClick with the
 * row's position.
 */
public class ProductosSpinnerAdapter extends RecyclerView.Adapter<ProductosSpinnerAdapter.ProductosSpinnerViewHolder> {

    public class ProductosSpinnerViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCentro;

        public ProductosSpinnerViewHolder(View itemView) {

            super(itemView);

            txtCentro = (TextView) itemView.findViewById(R.id.txt_centro);
        }

        public void bindTo(final Bono item, Resources resources, final int position) {

            // A missing price is shown as a formatted zero, so every row reads as name followed by
            // a price in brackets.
            if(item.precio!=null) {
                txtCentro.setText(item.nombre+" ("+ Funciones.formatoMoneda(item.precio)+")");
            }
            else {
                txtCentro.setText(item.nombre+" ("+Funciones.formatoMoneda(new BigDecimal(0))+")");
            }

            // Only the text view takes taps. The position passed on is the one captured at bind
            // time, and taps are ignored when no listener was supplied.
            txtCentro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(itemClickListener!=null) {

                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public ArrayList<Bono> recyclerList;
    public LayoutInflater inflater;
    public Resources resources;
    public Context context;

    private ListItemClickListener itemClickListener;
    private String idAmbito;
    private String idCentro;
    private int idProductoSel = -1;

    /**
     * Chooses which bonos primeraPosicion accepts; only the values 0 and 1 ever match.
     */
    private int modo;

    public ProductosSpinnerAdapter(Context context, ArrayList<Bono> recyclerList, int modo, ListItemClickListener itemClickListener) {

        this.recyclerList = recyclerList;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.itemClickListener = itemClickListener;
        this.idAmbito = idAmbito;
        this.idCentro = idCentro;
        this.modo = modo;
        this.idProductoSel = idProductoSel;
    }

    @Override
    public ProductosSpinnerViewHolder onCreateViewHolder(ViewGroup parent, int pieceType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_centro_spinner, parent, false);

        return new ProductosSpinnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductosSpinnerViewHolder holder, int position) {

        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {

        return recyclerList.size();
    }

    /**
     * Walks the list in order and returns the first bono that fits modo, or null if the list is
     * empty, nothing fits, or modo is neither 0 nor 1. E.g. with numeroMaximoUsos of 1, 10, 1,
     * modo 0 returns the second bono and modo 1 returns the first.
     */
    public Bono primeraPosicion() {

        if(recyclerList.size()!=0) {

            // Modo 0: primer bono de varios usos; modo 1: primer bono de un solo uso //
            for (int i = 0; i < recyclerList.size(); i++) {

                if(modo==0) {
                    // Any value other than 1 counts as multi-use here, including 0 and negatives.
                    if (recyclerList.get(i).numeroMaximoUsos!=1) {
                        return recyclerList.get(i);
                    }
                }
                else if(modo==1) {
                    if (recyclerList.get(i).numeroMaximoUsos==1) {
                        return recyclerList.get(i);
                    }
                }
            }
        }

        return null;
    }
}
