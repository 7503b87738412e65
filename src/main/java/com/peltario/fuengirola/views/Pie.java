/*
 * Wires the shared footer of an activity. getPie looks up three BotonPie views by id in the given
 * activity's layout and attaches navigation listeners to them. Home returns to MainActivity; the
 * card button opens MiTarjetaActivity or LoginActivity depending on the static
 * MainActivity.modoPrivado flag; the favourites button opens FavoritosActivity. Each listener does
 * nothing when the current activity is already its target, and the card and favourites listeners
 * also do nothing while their button is inactive.
 */
package com.peltario.fuengirola.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.FavoritosActivity;
import com.peltario.fuengirola.activities.LoginActivity;
import com.peltario.fuengirola.activities.MainActivity;
import com.peltario.fuengirola.activities.MiTarjetaActivity;

public class Pie {

    // Atributos
    private Activity mActivity;
    private BotonPie btnHome;
    private BotonPie btnMiTarjeta;
    private BotonPie btnFavoritos;
    private BotonPie btnRecargarPie;

    // Constructor estático
    public static Pie getPie(Activity activity) {
        // Call this only after the activity's content view containing the footer has been set,
        // because the constructor finds the buttons with findViewById.
        return new Pie(activity);
    }

    private Pie(Activity activity) {
        this.mActivity = activity;
        this.btnHome = mActivity.findViewById(R.id.btn_home);
        this.btnMiTarjeta = mActivity.findViewById(R.id.btn_mi_tarjeta);
        this.btnFavoritos = mActivity.findViewById(R.id.btn_mis_bonos_pie);

        inicializar();
    }

    private void inicializar() {

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mActivity instanceof MainActivity){
                    return;
                }

                // Finishing the current screen and adding FLAG_ACTIVITY_CLEAR_TOP closes it and
                // any activities above an existing MainActivity, instead of stacking a new copy on
                // top.
                mActivity.finish();

                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
            }
        });

        btnMiTarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!btnMiTarjeta.getActive()){
                    return;
                }

                if (mActivity instanceof MiTarjetaActivity){
                    return;
                }

                // Without modoPrivado the user is sent to log in instead of to the card screen;
                // the current activity stays on the back stack in both cases.
                if (MainActivity.modoPrivado) {
                    Intent intent = new Intent(mActivity, MiTarjetaActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }

            }
        });

        btnFavoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!btnFavoritos.getActive()){
                    return;
                }
                if (mActivity instanceof FavoritosActivity){
                    return;
                }

                Intent intent = new Intent(mActivity, FavoritosActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

}
