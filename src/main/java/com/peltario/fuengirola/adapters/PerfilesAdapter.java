/*
 * Lists the stored user profiles and lets the user switch to one or delete it. Each row hides
 * delete for the profile with id 1 and, for the profile matching the citizen held by
 * SplashActivity, replaces the switch button with a done mark. Switching asks for confirmation,
 * checks the profile's credentials through WSRest on a worker thread and, on success, sets the
 * global principal-user flag and starts SplashActivity with the returned user. Deleting removes
 * the profile from DBPerfiles and then from the list. Failure toasts and list updates run through
 * runOnUiThread on MisPerfilesActivity, so the adapter's context must be that activity.
 */
package com.peltario.fuengirola.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.DBPerfiles.DBPerfiles;
import com.peltario.fuengirola.DBPerfiles.Perfil;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.MisPerfilesActivity;
import com.peltario.fuengirola.activities.SplashActivity;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidaUserCiudadanoApi;

import java.util.List;

public class PerfilesAdapter extends RecyclerView.Adapter<PerfilesAdapter.PerfilesViewHolder> {

    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * Caller's list, used as given; deletions remove entries from it directly, so the owner sees
     * them too.
     */
    public List<Perfil> recyclerList;
    public Resources resources;

    public class PerfilesViewHolder extends RecyclerView.ViewHolder {
        private TextView txtAlias;
        private TextView txtLogin;
        private Button btnIr;
        private Button btnBorrar;
        private TextView icDone;

        public PerfilesViewHolder(View itemView) {
            super(itemView);

            txtAlias = itemView.findViewById(R.id.txt_alias);
            txtLogin = itemView.findViewById(R.id.txt_id_ciudadano);
            btnIr = itemView.findViewById(R.id.btn_ir);
            btnBorrar = itemView.findViewById(R.id.btn_borrar);
            icDone = itemView.findViewById(R.id.ic_done);
        }

        public void bindTo(final Perfil item, Resources resources, final int position) {

            txtAlias.setText(item.alias);
            txtLogin.setText(item.login);

            // The profile with id 1 cannot be deleted, so its button is hidden while keeping its
            // space; any other id shows the button again, which resets a reused holder.
            if(item.id==1) {
                btnBorrar.setVisibility(View.INVISIBLE);
            }
            else {
                btnBorrar.setVisibility(View.VISIBLE);
            }

            // Case-insensitive match of the stored login against either the current citizen's id
            // or their document; e.g. login "x123z" matches document "X123Z".
            // SplashActivity.ciudadano and both of its values must be non-null here, or
            // toUpperCase throws.
            if(item.login.toUpperCase().equals(SplashActivity.ciudadano.getIdCiudadano().toUpperCase()) ||
                    item.login.toUpperCase().equals(SplashActivity.ciudadano.getDocumento().toUpperCase())) {
                // The profile already in use gets no switch button, only the done mark.
                btnIr.setVisibility(View.INVISIBLE);
                icDone.setVisibility(View.VISIBLE);
            }
            else {
                icDone.setVisibility(View.INVISIBLE);
                btnIr.setVisibility(View.VISIBLE);

            }

            btnIr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.gestion_perfiles);
                    builder.setMessage(resources.getString(R.string.estas_seguro_cambiar_perfil)+item.alias+"?");
                    builder.setPositiveButton(resources.getString(R.string.si),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The credential check happens off the dialog's main thread;
                                    // login then starts its own worker thread for the web call.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            login(item.login, item.pass, item.alias);
                                        }
                                    }).start();
                                }
                            });

                    builder.setNegativeButton(resources.getString(R.string.cerrar),
                            new DialogInterface.OnClickListener() {
                                // Empty handler: the dialog simply closes and nothing else
                                // happens.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    builder.show();
                }
            });

            btnBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.borrar_perfil);
                    builder.setMessage(R.string.esta_seguro_borrar_perfil);
                    builder.setPositiveButton(resources.getString(R.string.borrar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The profile is deleted by its alias and login pair,
                                            // on a worker thread because it is database work.
                                            DBPerfiles db = new DBPerfiles(context);
                                            db.borraPerfil(item.alias, item.login);

                                            ((MisPerfilesActivity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Removes the bound Perfil object rather than the
                                                    // position captured at bind time, so positions that
                                                    // shifted after an earlier delete cannot remove the
                                                    // wrong row.
                                                    recyclerList.remove(item);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                    builder.setNegativeButton(resources.getString(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    builder.show();
                }
            });
        }
    }

    public PerfilesAdapter(Context context, List<Perfil> recyclerList) {

        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.recyclerList = recyclerList;
        this.resources = context.getResources();
    }

    @Override
    public PerfilesViewHolder onCreateViewHolder(ViewGroup parent, int pt) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.itemlist_perfil, parent, false);

        return new PerfilesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PerfilesViewHolder holder, int position) {

        holder.bindTo(recyclerList.get(position), resources, position);
    }

    @Override
    public int getItemCount() {

        return recyclerList.size();
    }

    /**
     * Validates a stored profile's credentials and switches the app to it. The login is
     * upper-cased before the call, while the password is sent unchanged. A non-null response with
     * no error and a user counts as success; a response that carries an error shows its
     * error_mensaje, and a null response shows the generic error text.
     */
    public void login(final String login, final String pass, final String alias) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                final RespuestaValidaUserCiudadanoApi respuesta = WSRest.validaUserCiudadanoApi(context, login.toUpperCase(), pass);

                if (respuesta != null) {

                    // Both checks are needed: an error text or a missing user both lead to the
                    // error branch.
                    if (respuesta.error == null && respuesta.user != null) {

                        // Activo flag usuario ciudadano o usuario principal (DNI, pasaporte...) //
                        if(alias.equals("Yo")) {
                            // Only the exact, case-sensitive alias "Yo" sets the flag; any other
                            // alias clears it, so a value left from an earlier switch is
                            // overwritten.
                            VariablesGlobales.DatosGenerales.usuarioPrincipal = true;
                        }
                        else {
                            VariablesGlobales.DatosGenerales.usuarioPrincipal = false;
                        }

                        Intent i = new Intent(context, SplashActivity.class);
                        // The validated user returned by the service is handed to SplashActivity
                        // under the extra "id"; the activity is started straight from this worker
                        // thread.
                        i.putExtra("id", respuesta.user);
                        context.startActivity(i);
                    }
                    else {
                        ((MisPerfilesActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Toasts have to be shown on the main thread, so the message is
                                // posted through the activity.
                                Toast.makeText(context, respuesta.error_mensaje, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } else {
                    ((MisPerfilesActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(context, resources.getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
