/*
 * Lists the user's saved favorites and offers a map of those that have coordinates. cargaFavoritos
 * fetches events, associated businesses and contents from the web service on a background thread.
 * Then, on the UI thread, it reads the favorites from the local database, builds the list adapter
 * from both and rebuilds the map locations. The results go into static fields, so buscaFavorito
 * and other classes see the last loaded list. The map button checks the location flag in
 * VariablesGlobales before opening the map.
 */
package com.peltario.fuengirola.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.DBFavoritos.Favorito;
import com.peltario.fuengirola.Fragments.MapaFavoritosFragment;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.FavoritosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.ItemMapa;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetContenidosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosAsociadosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllEventosApi;

import java.util.ArrayList;
import java.util.List;

public class FavoritosActivity extends BaseActivity {
    /**
     * Static and null until the first load finishes; each cargaFavoritos replaces the list rather
     * than updating it.
     */
    public static ArrayList<Favorito> favoritos;
    private RecyclerView recyclerFavoritos;
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    private ConstraintLayout cargando;
    /**
     * Only favorites with both latitude and longitude end up here; null until the first load, and
     * an empty list when none qualify.
     */
    public static List<ItemMapa> ubicacionesFavoritos;
    private Button btnMapa;

    private RespuestaSelectAllEventosApi respuestaEventos;
    private RespuestaSelectAllCentrosAsociadosApi respuestaComercios;
    private RespuestaGetContenidosApi respuestaContenidos;
    private Pie mPie;
    private Toolbar toolbar;

    /**
     * Runs after onCreate as well, so opening the screen starts two loads; reloading here
     * refreshes the list when the user returns from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cargaFavoritos();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_favoritos);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.Favoritos));

        recyclerFavoritos = (RecyclerView) findViewById(R.id.recycler_favoritos);
        cargando = (ConstraintLayout) findViewById(R.id.constraint_cargando);
        btnMapa = (Button) findViewById(R.id.btn_mapa);

        cargaFavoritos();

        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the location flag the map is not opened, and a dialog offers to go to
                // OpcionesActivity instead.
                if(VariablesGlobales.DatosGenerales.permisoLocalizacion) {
                    if (ubicacionesFavoritos != null) {
                        // Both null and empty give the same "no results" toast, so the map only
                        // opens when at least one favorite has coordinates.
                        if (ubicacionesFavoritos.size() != 0) {
                            startActivity(new Intent(FavoritosActivity.this, MapaFavoritosFragment.class));
                        } else {
                            Toast.makeText(FavoritosActivity.this, getResources().getString(R.string.ningun_resultado), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FavoritosActivity.this, getResources().getString(R.string.ningun_resultado), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(FavoritosActivity.this);
                    builder1.setTitle("Permiso de localización");
                    builder1.setMessage("Debe habilitar la localización para poder continuar");
                    builder1.setPositiveButton(
                            "Habilitar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(FavoritosActivity.this, OpcionesActivity.class);
                                    startActivity(i);
                                }
                            });
                    builder1.setNegativeButton(
                            "Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder1.show();
                }
            }
        });
    }

    public void cargaFavoritos() {
        // The loading overlay stays up until the UI-thread block at the end of the worker hides
        // it.
        cargando.setVisibility(View.VISIBLE);
        Thread thread = new Thread(new Runnable() {
            // The three requests run one after another off the UI thread; their results are kept
            // in fields so the UI-thread block below can hand them to the adapter.
            public void run() {
                //EVENTOS (all sections and dates, with the app's token, so a guest gets them too)
                respuestaEventos = WSRest.getEventosApi(0, "", "");
                //COMERCIOS
                respuestaComercios = WSRest.getCentrosAsociadosApi();
                // CONTENIDOS
                respuestaContenidos = WSRest.getContenidosApi(0);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The database read happens on the UI thread after the requests finish, so
                        // the list shows the favorites as they are at that moment.
                        favoritos = new DBFavoritos(FavoritosActivity.this).getListaFavoritos();
                        // Visibility follows the number of favorites, not of located ones:
                        // favorites that all lack coordinates still show the button, which then
                        // reports no results.
                        if (favoritos.size()!=0){
                            btnMapa.setVisibility(View.VISIBLE);
                        } else {
                            btnMapa.setVisibility(View.GONE);
                        }
                        FavoritosAdapter adapter = new FavoritosAdapter(FavoritosActivity.this, favoritos, respuestaEventos, respuestaComercios, respuestaContenidos);

                        // Rebuilds the static map locations from the same list the adapter shows.
                        cargaUbicacionesFavoritos(favoritos);

                        recyclerFavoritos.setAdapter(adapter);
                        recyclerFavoritos.setLayoutManager(layout);
                        cargando.setVisibility(View.GONE);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Scans every entry without stopping, so with duplicate codes the last match wins. It returns
     * null when nothing matches and needs favoritos to have been loaded first.
     */
    public static Favorito buscaFavorito(String codigo) {
        Favorito fav = null;
        for (int i = 0; i < favoritos.size(); i++) {
            if (favoritos.get(i).codigo.equals(codigo))
                fav = favoritos.get(i);
        }
        return fav;
    }

    /**
     * Builds a fresh list on each call by parsing the stored coordinate strings. For example, lat
     * "36.54" and lon "-4.62" give a point at those values, while an empty lon skips that
     * favorite. Double.parseDouble throws NumberFormatException on non-numeric text.
     */
    public void cargaUbicacionesFavoritos(ArrayList<Favorito> fav) {
        ubicacionesFavoritos = new ArrayList<>();
        for (int i = 0; i < fav.size(); i++){
            Log.wtf("prueba", "lat: " + fav.get(i).lat + ", lon: " + fav.get(i).lon);
            if (!Funciones.stringNullOrEmpty(fav.get(i).lat) && !Funciones.stringNullOrEmpty(fav.get(i).lon)) {
                ItemMapa o = new ItemMapa(Double.parseDouble(fav.get(i).lat), Double.parseDouble(fav.get(i).lon), fav.get(i).nombre, String.valueOf(fav.get(i).codigo));
                ubicacionesFavoritos.add(o);
            }
        }
    }
}
