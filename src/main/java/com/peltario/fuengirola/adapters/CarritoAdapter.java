/*
 * Shows cart products as rows with name, centre, start and end dates, a price formatted by
 * Funciones.formatoMoneda, and a delete button. A tap on delete opens a confirmation dialog. On
 * confirm the product is removed from recyclerList, the static total view in VentaActivity is
 * rewritten from VentaActivity.precioTotal(), and then the activity restarts itself if
 * VentaActivity.carrito is empty or the whole list is redrawn. The context must be a
 * VentaActivity, because the empty-cart branch casts it to one.
 */
package com.peltario.fuengirola.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.VentaActivity;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.Producto;

import java.util.List;

public class CarritoAdapter extends RecyclerView.Adapter<CarritoAdapter.CarritoViewHolder> {
    public List<Producto> recyclerList;
    public Context context;
    public Resources resources;
    public LayoutInflater layoutInflater;

    public CarritoAdapter(Context context, List<Producto> recyclerList) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
    }

    /**
     * Each holder keeps its row's five text views and its delete button, so a rebind only resets
     * their contents and replaces the click listener.
     */
    public class CarritoViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNombre, txtCentro, txtFechaInicio, txtFechaFin, txtImporte;
        private Button btnEliminar;

        public CarritoViewHolder(View itemView) {
            super(itemView);

            this.txtNombre = itemView.findViewById(R.id.txt_nombre);
            this.txtCentro = itemView.findViewById(R.id.txt_centro);
            this.txtFechaInicio = itemView.findViewById(R.id.txt_fecha_inicio);
            this.txtFechaFin = itemView.findViewById(R.id.txt_fecha_fin);
            this.txtImporte = itemView.findViewById(R.id.txt_precio);
            this.btnEliminar = itemView.findViewById(R.id.btn_eliminar);
        }

        public void bindTo(final Producto producto, Resources resources, final int position) {
            txtNombre.setText(producto.nombre);
            txtCentro.setText(producto.centro);
            txtFechaInicio.setText(producto.fechaInicio);
            txtFechaFin.setText(producto.fechaFin);
            txtImporte.setText(Funciones.formatoMoneda(producto.precio));

            // A new listener replaces the old one on every bind, so the button always acts on the
            // product and position of the latest bind.
            btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The dialog is built from the root view's context, the window the row is
                    // shown in, rather than the adapter's stored context.
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(v.getRootView().getContext());
                    dialogo1.setTitle(R.string.atencion);
                    dialogo1.setMessage(R.string.eliminar_producto_de_carrito);

                    dialogo1.setPositiveButton(R.string.eliminar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            // Removes by the position captured at bind time. After one delete the
                            // later items shift down, and the notifyDataSetChanged below rebinds
                            // every row so each button captures its new position. For example,
                            // with three items, deleting position 0 moves the others to 0 and 1,
                            // and the rebind gives their buttons those indices.
                            recyclerList.remove(position);

                            // The label is the R.string.total_ text with the result of
                            // precioTotal() appended, recomputed after the removal.
                            VentaActivity.txtTotal.setText(context.getResources().getString(R.string.total_) + VentaActivity.precioTotal());

                            // The check reads VentaActivity.carrito rather than recyclerList, so
                            // the restart happens only when that list is empty after the removal.
                            if (VentaActivity.carrito.size() == 0) {
                                ((VentaActivity) context).finish();
                                ((VentaActivity) context).startActivity(((VentaActivity)context).getIntent());
                            } else {
                                // A full refresh rather than a single-item notify, so every
                                // remaining row is rebound and picks up its shifted position.
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // Cancel has no action of its own; the dialog just closes and the cart is left
                    // unchanged.
                    dialogo1.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                        }
                    });
                    dialogo1.show();
                }
            });

        }
    }

    @Override
    public CarritoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_carrito, parent, false);
        return new CarritoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarritoViewHolder holder, int position) {
        Producto actual = recyclerList.get(position);
        holder.bindTo(actual, resources, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return recyclerList.size();
    }
}
