/*
 * Shows a list of e-commerce operations (reservations) in a RecyclerView, one card per operation.
 * Each bind splits the operation's description into a title and a date line, formats the amount,
 * and styles the card in grey or in the primary colour depending on whether the operation has
 * expired. Only cards that have not expired show a details button, which opens
 * WebviewReservasActivity on the reservation's detail page, addressed by the operation's uuid. The
 * list passed to the constructor is read by position at bind time, so changes to it appear only
 * after the adapter is notified.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.WebviewReservasActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoOperacionesEcommerce;

import java.util.ArrayList;
import java.util.Date;

public class OperacionesEcommerceAdapter extends RecyclerView.Adapter<OperacionesEcommerceAdapter.OperacionesEcommerceViewHolder> {

    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Backing list, indexed in onBindViewHolder and sized in getItemCount; the adapter holds the
     * caller's list reference, so it works on the caller's list and not a copy.
     */
    public ArrayList<RespuestaListadoOperacionesEcommerce.Operacion> recyclerList;
    public Resources resources;
    public String categoria;

    public class OperacionesEcommerceViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDescripcion;
        private TextView txtImporte;
        private CardView cardReserva;
        private Button btnDetalles;
        private TextView txtCaducada;
        private TextView txtFecha;
        private ImageView imgPadel;
        private ImageView imgCalendario;

        public OperacionesEcommerceViewHolder(View itemView) {
            super(itemView);

            txtDescripcion = itemView.findViewById(R.id.txt_descripcion);
            txtImporte = itemView.findViewById(R.id.txt_importe);
            cardReserva = itemView.findViewById(R.id.card_reserva);
            btnDetalles = itemView.findViewById(R.id.btn_detalles);
            txtCaducada = itemView.findViewById(R.id.txt_caducada);
            txtFecha = itemView.findViewById(R.id.txt_fecha);
            imgPadel = itemView.findViewById(R.id.img_padel);
            imgCalendario = itemView.findViewById(R.id.img_fecha);
        }

        /**
         * Sets every view on each call because holders are reused across rows: both branches below
         * set the same icons, colours, tint and visibilities, so a row that showed an expired
         * operation never leaves its grey styling on a live one.
         */
        public void bindTo(final RespuestaListadoOperacionesEcommerce.Operacion item, Resources resources, final int position) {
            // The description carries the title and the date joined by a pipe; e.g. "Pista
            // 1|tarde" gives the title "Pista 1" and the date "tarde", and with no pipe the whole
            // text becomes the title.
            txtDescripcion.setText(item.descripcion.split("\\|")[0]);
            // The date is shown only when there are exactly two parts: "A|B|C" gives title "A" and
            // an empty date, and text with no pipe also clears the date instead of keeping the one
            // from a reused row.
            txtFecha.setText(item.descripcion.split("\\|").length==2 ?  item.descripcion.split("\\|")[1] : "");
            txtImporte.setText(Funciones.formatoMoneda(item.importe));

            if (item.caducada) {
                imgPadel.setImageResource(R.drawable.ic_padel_2);
                imgCalendario.setImageResource(R.drawable.ic_calendario_padel_2);
                txtDescripcion.setTextColor(ContextCompat.getColor(context, R.color.gris));
                txtFecha.setTextColor(ContextCompat.getColor(context, R.color.gris));
                // MULTIPLY blends grey into the amount's background drawable, keeping the
                // drawable's shape and only changing its colour.
                txtImporte.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.gris), PorterDuff.Mode.MULTIPLY);
                // INVISIBLE keeps the button's space in the layout, so the card does not reflow
                // between expired and live states.
                btnDetalles.setVisibility(View.INVISIBLE);
                txtCaducada.setVisibility(View.VISIBLE);
            } else {
                imgPadel.setImageResource(R.drawable.ic_padel);
                imgCalendario.setImageResource(R.drawable.ic_calendario_padel);
                txtDescripcion.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                txtFecha.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                txtImporte.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                btnDetalles.setVisibility(View.VISIBLE);
                // GONE removes the expired label from the layout entirely for live operations.
                txtCaducada.setVisibility(View.GONE);
            }

            Date ahora = new Date();

            btnDetalles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The detail page is the global base URL plus this path, with the operation's
                    // uuid passed as query parameter u.
                    String url = VariablesGlobales.DatosGenerales.getBaseUrl()+"wb/reservas/detalle?u=" + item.uuid;
                    Log.wtf("prueba", "url: " + url);
                    Intent i = new Intent(context, WebviewReservasActivity.class);
                    i.putExtra("url", url);
                    i.putExtra("titulo", "Mis reservas");
                    // Extras for WebviewReservasActivity: the page to load, the screen title and
                    // the secured flag.
                    i.putExtra("secured", true);
                    // Launched from the context given to the adapter, not from the clicked view's
                    // context.
                    context.startActivity(i);

                }
            });
        }
    }

    public OperacionesEcommerceAdapter(Context context, ArrayList<RespuestaListadoOperacionesEcommerce.Operacion> recyclerList) {

        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
        this.categoria = categoria;
}

    @Override
    public OperacionesEcommerceViewHolder onCreateViewHolder(ViewGroup parent, int pt) {
        // attachToRoot is false because RecyclerView attaches item views itself; inflating against
        // parent still applies its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_mi_reserva, parent, false);

        return new OperacionesEcommerceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OperacionesEcommerceViewHolder holder, int position) {

        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {

        return recyclerList.size();
    }
}
