/*
 * Shows a list of Bono items in a RecyclerView, one itemlist_bono row per item. onBindViewHolder
 * looks up the item by position and passes it to the holder's bindTo. bindTo fills in the name and
 * member count and sets the add and QR buttons from the item's flags. It also attaches click
 * listeners that open the web management, detail or QR screens through the adapter's context.
 */
package com.peltario.fuengirola.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.BonoDetalleActivity;
import com.peltario.fuengirola.activities.QrBonoActivity;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.activities.WebViewActivity;
import com.peltario.fuengirola.webservices.modelos.Bono;

import java.util.List;

public class BonosAdapter extends RecyclerView.Adapter<BonosAdapter.BonosViewHolder> {

    /**
     * Every activity the row buttons open is started from this context, and the constructor reads
     * the resources from it.
     */
    public Context context;
    public LayoutInflater layoutInflater;
    public List<Bono> recyclerList;
    public Resources resources;


    public class BonosViewHolder extends RecyclerView.ViewHolder {

        private TextView txtNombre, txtNum, btnUsos;

        private Button btnQr, btnMas;


        public BonosViewHolder(@NonNull View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused each time the holder is rebound to
            // another item.
            txtNombre = (TextView)itemView.findViewById(R.id.txt_nombre);
            btnUsos = (TextView)itemView.findViewById(R.id.btn_usos);
            btnQr = (Button)itemView.findViewById(R.id.btn_qr);
            txtNum = (TextView)itemView.findViewById(R.id.txt_num);
            btnMas = (Button)itemView.findViewById(R.id.btn_add);
        }

        public void bindTo(final Bono item, Resources resources, int position) {
            txtNombre.setText(item.nombre);
            txtNum.setText(String.valueOf(item.numeroMiembros));

            // The add button works only when the bono is both multiple and seleccionable.
            // Otherwise it stays visible but is disabled and dimmed to 0.2 alpha, so its listener
            // receives no clicks.
            if (item.multiple && item.seleccionable) {
                btnMas.setEnabled(true);
                btnMas.setAlpha(1f);
            } else {
                btnMas.setEnabled(false);
                btnMas.setAlpha(0.2f);
            }

            // The listener is set on every bind so it captures this row's item. Without that, a
            // recycled holder would act on the item it showed before.
            btnMas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This needs a logged-in citizen in SplashActivity.ciudadano, or the click
                    // throws. The URL carries the citizen id and the bono's assignment id as query
                    // parameters.
                    String url = VariablesGlobales.DatosGenerales.getBaseUrl() + "wbs/gestionBonos?ciudadano=" + SplashActivity.ciudadano.getIdCiudadano() + "&idAsignacion=" + item.idAsignacionBono;

                    Log.wtf("prueba", "url: " + url);


                    Intent webIntent = new Intent(context, WebViewActivity.class);
                    webIntent.putExtra("url", url);
                    webIntent.putExtra("secured", true);
                    webIntent.putExtra("gestionIdioma", true);
                    context.startActivity(webIntent);
                }
            });

            // INVISIBLE hides the QR button but keeps its space, so rows keep the same layout
            // whether or not a bono is selectable.
            if (item.seleccionable) {
                btnQr.setVisibility(View.VISIBLE);
            } else {
                btnQr.setVisibility(View.INVISIBLE);
            }

            btnUsos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The description goes under the key "nombre" and the name under "titulo", so
                    // the detail screen must read those keys.
                    Intent detalleIntent = new Intent(context, BonoDetalleActivity.class);
                    detalleIntent.putExtra("titulo", item.nombre);
                    detalleIntent.putExtra("nombre", item.descripcion);
                    detalleIntent.putExtra("fechaInicio", item.fechaInicial);
                    detalleIntent.putExtra("fechaFin", item.fechaFinal);
                    detalleIntent.putExtra("usos", item.numeroUsos);
                    detalleIntent.putExtra("idAsignacion", item.idAsignacionBono);
                    context.startActivity(detalleIntent);
                }
            });

            btnQr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The QR intent is built and started on a new thread rather than on the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent qrIntent = new Intent(context, QrBonoActivity.class);

                            qrIntent.putExtra("idAsignacion", item.idAsignacionBono);
                            qrIntent.putExtra("nombre", item.nombre);
                            qrIntent.putExtra("idBono", item.idBono);

                            // The "multi" extra is put only for multiple bonos, so for any other
                            // bono the extra is absent rather than false.
                            if (item.multiple) {
                                qrIntent.putExtra("multi", true);
                            }

                            context.startActivity(qrIntent);
                        }
                    }).start();
                }
            });

        }
    }

    public BonosAdapter(Context ctx, List<Bono> itemList) {

        context = ctx;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recyclerList = itemList;
        resources = context.getResources();
    }

    @NonNull
    @Override
    public BonosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_bono, parent, false);
        return new BonosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BonosViewHolder holder, int position) {
        Bono item = recyclerList.get(position);
        holder.bindTo(item, resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }
}
