/*
 * Shows the user's saved payment cards, each with a brand image and label, its number and its
 * expiry date. A card can be deleted through a web-service call after the user confirms. bindTo
 * maps the numeric cardBrand code to a drawable and a label. The delete runs on a worker thread,
 * then returns to the UI thread through the hosting MisFormasPagoActivity. There it shows a toast
 * and, on success, drops the card from the list and refreshes every row.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.MisFormasPagoActivity;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaTarjetasPagoToken;

import java.util.ArrayList;

public class FormasPagoAdapter extends RecyclerView.Adapter<FormasPagoAdapter.FormasPagoViewHolder> {

    /**
     * Used for drawables, dialogs and toasts, and cast to MisFormasPagoActivity when a delete
     * completes, so the adapter must be created with that activity. Any other context throws
     * ClassCastException at that point.
     */
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Cards in display order. A successful delete removes the card from this same list in place,
     * so the caller's list changes too.
     */
    public ArrayList<RespuestaTarjetasPagoToken.Tarjeta> recyclerList;
    public Resources resources;

    public FormasPagoAdapter(Context context, ArrayList<RespuestaTarjetasPagoToken.Tarjeta> list) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = list;
        this.resources = context.getResources();
    }


    @Override
    public FormasPagoViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_tarjeta, parent, false);
        return new FormasPagoViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final FormasPagoViewHolder holder, int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class FormasPagoViewHolder extends RecyclerView.ViewHolder  {

        private TextView txtMarca;
        private TextView txtNumero;
        private TextView txtCaducidad;
        private Button btnEliminar;
        private View vwTarjeta;


        public FormasPagoViewHolder(View itemView) {
            super(itemView);

            txtMarca = itemView.findViewById(R.id.txt_marca);
            txtNumero = itemView.findViewById(R.id.txt_numero);
            txtCaducidad = itemView.findViewById(R.id.txt_caducidad);
            btnEliminar = itemView.findViewById(R.id.btn_eliminar);
            vwTarjeta = itemView.findViewById(R.id.vw_tarjeta);

        }

        /**
         * Runs on every bind, including recycled holders, so the brand image, label, texts and
         * delete listener are all set again each time.
         */
        public void bindTo(final RespuestaTarjetasPagoToken.Tarjeta item, final Resources resources, final int position) {

            // cardBrand is a numeric code held as a string, and Integer.parseInt throws
            // NumberFormatException for a non-numeric or null value. Example: "2" picks the
            // Mastercard image and label, while "3" falls to the default branch.
            switch (Integer.parseInt(item.cardBrand)){
                case 1: //Visa
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_visa));
                    txtMarca.setText("VISA");
                    break;
                case 2: //Mastercard
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_mastercard));
                    txtMarca.setText("MASTERCARD");
                    break;
                case 6: //Diners club
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_dinners));
                    txtMarca.setText("DINERS");
                    break;
                case 7: //Tarjeta privada
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_privada));
                    txtMarca.setText("PRIVADA");
                    break;
                case 8: //Amex
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_amex));
                    txtMarca.setText("AMEX");
                    break;
                case 9: //JCB
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_jcb));
                    txtMarca.setText("JCB");
                    break;
                case 22: //UPI
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_upi));
                    txtMarca.setText("UPI");
                    break;
                // Any other code gets a generic card image and an empty label, which also clears a
                // label left by an earlier bind of a recycled holder.
                default:
                    vwTarjeta.setBackground(context.getDrawable(R.drawable.ic_tarjeta_default));
                    txtMarca.setText("");
                    break;
            }
            // The number and expiry date are shown exactly as received in the card record.
            txtNumero.setText(item.cardNumber);
            txtCaducidad.setText(item.expiryDate);

            btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog asks before anything is sent, and its title and
                    // button texts come from string resources.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.atencion));
                    builder.setMessage("¿Está seguro de que quiere borrar la tarjeta?");
                    builder.setNegativeButton(context.getResources().getString(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog; no request is made.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                    builder.setPositiveButton(context.getResources().getString(R.string.eliminar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The request runs on a new thread so the UI thread is not
                                    // blocked while waiting for the service's response.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // item.id identifies the card to the service. Views
                                            // and the list may only be touched on the UI thread,
                                            // so the result is read inside the runOnUiThread block
                                            // that follows.
                                            final RespuestaGenericaApi r = WSRest.eliminarTarjeta(context, item.id);

                                            ((MisFormasPagoActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // An error value of "0" means success. Any other
                                                    // value leaves the list as it is and shows the
                                                    // service's error_mensaje instead.
                                                    if (r.error.equals("0")) {
                                                        Toast.makeText(context, "La tarjeta se ha eliminado correctamente", Toast.LENGTH_SHORT).show();

                                                        // Removes the card this holder was bound to. Every
                                                        // row is then refreshed so the remaining positions
                                                        // are rebound.
                                                        recyclerList.remove(item);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        Toast.makeText(context, r.error_mensaje, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                        }
                                    }).start();
                                }
                    });

                    // The dialog is shown only after both buttons and their listeners have been
                    // set on the builder.
                    builder.show();

                }
            });
        }
    }
}
