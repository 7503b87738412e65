/*
 * Lists the benefits of an associated shop as cards. Each card shows a title, a description and,
 * when both dates are present, a start and an end date. Tapping a card starts a new thread. That
 * thread asks WSRest for the benefit's QR code, using the current citizen's id from SplashActivity
 * and the benefit id, then opens QrActivity with that code as the qr extra.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.QrActivity;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.CentroAsociado;

import java.util.List;

public class BeneficiosAdapter extends RecyclerView.Adapter<BeneficiosAdapter.BeneficiosViewHolder>
{
    public Context context;
    public List<CentroAsociado.BeneficioComercio> recyclerList;
    public Resources resources;

    public LayoutInflater layoutInflater;

    public BeneficiosAdapter(Context context, List<CentroAsociado.BeneficioComercio> recyclerList) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        resources = context.getResources();
    }

    @Override
    public BeneficiosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_beneficio, parent, false);
        return new BeneficiosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeneficiosViewHolder holder, final int position)
    {
        CentroAsociado.BeneficioComercio item = recyclerList.get(position);
        holder.bindTo(item, resources, position);
    }

    @Override
    public int getItemCount()
    {
        return this.recyclerList.size();
    }

    public class BeneficiosViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txtTitulo, txtDescripcion;
        private TextView txtFechaInicio, txtFechaFin;
        private CardView cardView;

        public BeneficiosViewHolder(View itemView)
        {
            super(itemView);

            txtTitulo = (TextView)itemView.findViewById(R.id.txt_titulo);
            txtDescripcion = (TextView)itemView.findViewById(R.id.txt_descripcion);
            txtFechaInicio = (TextView)itemView.findViewById(R.id.txt_fecha_inicio);
            txtFechaFin = (TextView)itemView.findViewById(R.id.txt_fecha_fin);
            cardView = (CardView)itemView.findViewById(R.id.card_beneficio);
        }

        public void bindTo(final CentroAsociado.BeneficioComercio item, Resources resources, final int position)
        {
            txtTitulo.setText(item.titulo);
            txtDescripcion.setText(item.descripcion);

            // The dates are shown only as a pair: if either is null or empty, both views are
            // hidden. Each branch sets visibility explicitly because recycled holders keep the
            // previous row's state.
            if (Funciones.stringNullOrEmpty(item.fechaInicio) || Funciones.stringNullOrEmpty(item.fechaFin)) {
                txtFechaFin.setVisibility(View.GONE);
                txtFechaInicio.setVisibility(View.GONE);
            }else {
                txtFechaInicio.setVisibility(View.VISIBLE);
                txtFechaFin.setVisibility(View.VISIBLE);
                // Dates are shown as received, with no reformatting.
                txtFechaInicio.setText(item.fechaInicio);
                txtFechaFin.setText(item.fechaFin);
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The request runs on its own thread, off the main thread, and each tap starts
                    // a separate thread and request.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Only the qr field of the first element of the response array is
                            // read.
                            String qrcode = WSRest.getBeneficioQrApi(context, SplashActivity.ciudadano.getIdCiudadano(), item.id).array.get(0).qr;

                            // The activity is started with the adapter's context from the worker
                            // thread, after the code has been fetched.
                            Intent i = new Intent(context, QrActivity.class);
                            i.putExtra("qr", qrcode);
                            context.startActivity(i);
                        }
                    }).start();
                }
            });


        }
    }
}
