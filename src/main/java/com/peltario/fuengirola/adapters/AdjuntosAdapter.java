package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.webservices.modelos.Curso;

import java.util.ArrayList;

public class AdjuntosAdapter extends RecyclerView.Adapter<AdjuntosAdapter.AdjuntosViewHolder>
{
    public String categoria;
    public Context context;
    public ArrayList<Curso.CursoConfig.Adjunto> recyclerList;
    public Resources resources;
    public LayoutInflater layoutInflater;
    /**
     * Raised and lowered by the checkbox listener, one step per listener call.
     */
    public int adjuntosAceptados = 0;
    /**
     * Keyed by adapter position so the ticks survive holder recycling; a position never touched
     * reads as false.
     */
    private final SparseBooleanArray aceptados = new SparseBooleanArray();

    public AdjuntosAdapter(Context context, ArrayList<Curso.CursoConfig.Adjunto> recyclerList)
    {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
        this.categoria = categoria;
    }

    @Override
    public AdjuntosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_adjunto_curso, parent, false);
        return new AdjuntosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdjuntosViewHolder holder, final int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount()
    {
        return this.recyclerList.size();
    }

    /**
     * Counts condicional items as the required ones. For example, three attachments of which two
     * are condicional need adjuntosAceptados to be 2. With no condicional items the result is true
     * while the count is 0.
     */
    public boolean todoAceptado() {

        int obligatorios = 0;
        for(Curso.CursoConfig.Adjunto adjunto : recyclerList) {
            if(adjunto.condicional) {
                obligatorios++;
            }
        }

        if(adjuntosAceptados == obligatorios) {
            return true;
        }else {
            return false;
        }
    }

    public class AdjuntosViewHolder extends RecyclerView.ViewHolder
    {
        private Button btnAdjunto;
        private CheckBox cbCheck;

        public AdjuntosViewHolder(View itemView) {
            super(itemView);

            btnAdjunto = (Button)itemView.findViewById(R.id.btn_adjunto);
            cbCheck = (CheckBox) itemView.findViewById(R.id.cb_check);
        }

        public void bindTo(Curso.CursoConfig.Adjunto item, Resources resources, final int position)
        {

            if(item.condicional) {
                cbCheck.setVisibility(View.VISIBLE);
            } else {
                cbCheck.setVisibility(View.GONE);
            }

            // The listener is removed before the stored state is restored, so setChecked on a
            // recycled box does not fire the old listener and change the count.
            cbCheck.setOnCheckedChangeListener(null);
            cbCheck.setChecked(aceptados.get(position));
            cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    aceptados.put(position, isChecked);
                    if(isChecked) {
                        adjuntosAceptados++;
                    } else {
                        adjuntosAceptados--;
                    }
                }
            });

            btnAdjunto.setText(item.nombre);
            btnAdjunto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the link to whatever app handles ACTION_VIEW for that Uri, started
                    // from the adapter's context.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.enlace));
                    context.startActivity(intent);
                }
            });
        }
    }
}
