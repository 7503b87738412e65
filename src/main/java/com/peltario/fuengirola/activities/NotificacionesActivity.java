/*
 * Shows the signed-in citizen's notifications in a vertical list and lets the user mark all of
 * them as read. Loading and marking both run on a background thread and hand their results back
 * through runOnUiThread, because views may only be changed on the main thread. After everything is
 * marked as read, cargaNotificaciones runs again so the list matches the server's new state. Both
 * requests read the citizen id from the static SplashActivity.ciudadano, which must already be set
 * when this screen opens.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.NotificacionesAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaNotificacionesApi;

public class NotificacionesActivity extends BaseActivity {

    private Pie mPie;
    private Toolbar toolbar;
    private RecyclerView recyclerNotificaciones;
    /**
     * Created along with the activity, and every successful reload sets this same instance on the
     * recycler again.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private Button btnMarcarTodosLeidos;
    private ConstraintLayout cargando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.notificaciones));
        recyclerNotificaciones = findViewById(R.id.recycler_notificaciones);
        btnMarcarTodosLeidos = findViewById(R.id.btn_marcar_todas_leidas);
        cargando = findViewById(R.id.constraint_cargando);

        btnMarcarTodosLeidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mark-all call goes over the network, so it runs off the main thread. The
                // reload is posted only after that call returns, so the list is fetched after the
                // server has applied the change.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WSRest.marcarTodasNotificacionesLeidas(NotificacionesActivity.this, SplashActivity.ciudadano.getIdCiudadano());
                        NotificacionesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargaNotificaciones();
                            }
                        });
                    }
                }).start();
            }
        });

        cargaNotificaciones();

    }

    /**
     * Fetches the notifications on a new thread, then builds a fresh adapter on the UI thread. A
     * null list counts as a failure and shows the generic error toast. An empty list shows a
     * no-results toast and leaves any earlier adapter on screen.
     */
    public void cargaNotificaciones() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RespuestaNotificacionesApi notificacionesApi = WSRest.notificaciones(SplashActivity.ciudadano.getIdCiudadano());
                NotificacionesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notificacionesApi.notificaciones != null) {
                            if (notificacionesApi.notificaciones.size() != 0) {
                                NotificacionesAdapter adapter = new NotificacionesAdapter(NotificacionesActivity.this, notificacionesApi.notificaciones);
                                recyclerNotificaciones.setAdapter(adapter);
                                recyclerNotificaciones.setLayoutManager(layout);
                            } else {
                                Toast.makeText(NotificacionesActivity.this, "No se ha optenido ningún resultado", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificacionesActivity.this, getResources().getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
