/*
 * Lists the citizen's registered pets and lets the user deregister each one. Each row shows the
 * pet's fields, and its deregister button opens a confirmation dialog. The dialog's positive
 * button calls WSRest.AnimalesBaja on a background thread, then returns to the UI thread to update
 * the shared list and redraw. The adapter's Context is cast to MisMascotasActivity for that
 * return, so it has to be that activity, or the cast throws ClassCastException when the response
 * arrives.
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
import com.peltario.fuengirola.activities.MisMascotasActivity;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Mascota;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAnimalesBaja;

import java.util.List;

public class MascotasAdapter extends RecyclerView.Adapter<MascotasAdapter.MascotasViewHolder> {


    /**
     * The caller's list instance is used directly, so a successful deregistration also removes the
     * pet from the caller's list.
     */
    public List<Mascota> recyclerList;
    public LayoutInflater layoutInflater;
    public Context context;
    public Resources resources;

    public MascotasAdapter(Context context, List<Mascota> mascotas) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = mascotas;
        resources = context.getResources();
    }

    @Override
    public MascotasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_mascota, parent, false);

        return new MascotasViewHolder(view);
    }

    /**
     * position is passed along to bindTo, but the delete flow works from the bound item and not
     * from the position.
     */
    @Override
    public void onBindViewHolder(final MascotasViewHolder holder, final int position) {
        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {
        return recyclerList.size();
    }

    public class MascotasViewHolder extends RecyclerView.ViewHolder {


        public TextView txtNombre ;
        public TextView txtId;
        public TextView txtRaza;
        public TextView txtColor;
        public TextView txtPeso;
        public TextView txtVacunacion;
        public TextView txtChip;
        public Button btnBaja;

        public MascotasViewHolder(View view) {
            super(view);

            txtNombre = (TextView) view.findViewById(R.id.txt_nombre);
            txtId = (TextView) view.findViewById(R.id.txt_id);
            txtRaza = (TextView) view.findViewById(R.id.txt_raza);
            txtColor = (TextView) view.findViewById(R.id.txt_color);
            txtPeso = (TextView) view.findViewById(R.id.txt_peso);
            txtVacunacion = (TextView) view.findViewById(R.id.txt_vacunacion);
            txtChip = (TextView) view.findViewById(R.id.txt_chip);
            btnBaja = (Button) view.findViewById(R.id.btn_baja);


        }

        public void bindTo(final Mascota item, Resources resources, final int position){


            txtNombre.setText(item.nombre);
            txtId.setText(item.idAnimal);
            txtRaza.setText(item.raza);
            txtColor.setText(item.color);
            // String.valueOf turns the weight into text before it is displayed.
            txtPeso.setText(String.valueOf(item.peso));
            txtVacunacion.setText(item.fechaVacunacion);
            txtChip.setText(item.numeroChip);

            // A new listener replaces the previous one on each bind, so the dialog always refers
            // to the pet currently bound to this row.
            btnBaja.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setTitle("Baja de Mascota");
                    builder.setMessage("¿Está seguro de que desea dar de baja su mascota?");
                    // The negative button adds no action; the dialog simply closes on the tap.
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.setPositiveButton("Dar de baja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The web call runs off the main thread because Android does not allow
                            // network access there; the response is final so the UI Runnable can
                            // read it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sends the bound pet's id together with the citizen id held
                                    // in the static SplashActivity.ciudadano.
                                    final RespuestaAnimalesBaja response = WSRest.AnimalesBaja(context, item.idAnimal, SplashActivity.ciudadano.getIdCiudadano());
                                    ((MisMascotasActivity)context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An error code of "0" means success: the row of this
                                            // pet is removed and the whole list is redrawn. Any
                                            // other code only shows the server's message.
                                            if (response.respuesta.error.equals("0")){
                                                // Removal uses the object rather than the bound
                                                // position, so it still finds the right pet if
                                                // earlier rows were removed after this one was
                                                // bound.
                                                recyclerList.remove(item);
                                                MascotasAdapter.this.notifyDataSetChanged();
                                            }else{
                                                Toast.makeText(context,response.respuesta.error_mensaje,Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    });

                    // The dialog is built again on every tap, so each tap shows a new
                    // confirmation.
                    builder.show();
                }
            });

        };

    }
}
