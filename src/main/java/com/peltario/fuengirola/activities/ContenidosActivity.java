/*
 * Shows the contents of one section, fetched by the seccionId from the intent, as a vertical list
 * with an optional horizontal row of subsection filters above it. onCreate fetches on a worker
 * thread, then on the UI thread builds the filter entries with generaCategorias and afterwards
 * fills the list with cargaContenido. Both methods read the shared respuestaContenido, so they
 * only make sense once the fetch has assigned it. Picking a filter stores categoriaSeleccionada
 * and rebuilds the list through filtraContenidos.
 */
package com.peltario.fuengirola.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.CategoriaContenidoAdapter;
import com.peltario.fuengirola.adapters.ContenidosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Contenido;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetContenidosApi;

import java.util.ArrayList;

public class ContenidosActivity extends BaseActivity {
    private String tituloContenidos;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
    private RecyclerView recyclerCategorias;
    private LinearLayoutManager layoutCategorias = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
    private ProgressBar cargando;
    private TextView txtVacio;
    private ArrayList<String> categorias;
    private String categoriaSeleccionada = "";
    private ContenidosAdapter adapter;
    private Pie mPie;
    private Toolbar toolbar;
    private RespuestaGetContenidosApi respuestaContenido;
    private int seccionId;

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the existing items, since the adapter is only created after the fetch completes.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
        setContentView(R.layout.activity_contenidos);

        tituloContenidos = getIntent().getStringExtra("tituloContenidos");
        // Falls back to -1 when the extra is absent.
        seccionId = getIntent().getIntExtra("seccionId", -1);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, tituloContenidos);

        recyclerCategorias = (RecyclerView) findViewById(R.id.recycler_categorias);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_centros);
        recyclerView.setLayoutManager(layout);

        cargando =(ProgressBar) findViewById(R.id.cargando);
        txtVacio = findViewById(R.id.txt_vacio);
        cargando.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        cargando.setVisibility(View.VISIBLE);
        txtVacio.setVisibility(View.GONE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                respuestaContenido = WSRest.getContenidosApi(seccionId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        generaCategorias();
                        cargando.setVisibility(View.GONE);

                        // Posted as a separate UI task, so it runs after the current one has built
                        // the categories and hidden the spinner.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargaContenido();
                            }
                        });
                    }
                });


            }
        });
        thread.start();
    }

    public void cargaContenido() {
        cargando.setVisibility(View.GONE);
        txtVacio.setVisibility(View.GONE);

        // A null or empty list hides the filter row and shows the empty message. Otherwise the
        // adapter gets the filtered list, which can itself be empty for a chosen filter, because
        // only the unfiltered size is checked.
        if(respuestaContenido.contenidos != null){
            if(respuestaContenido.contenidos.size()!=0) {
                adapter = new ContenidosAdapter(this, filtraContenidos(respuestaContenido.contenidos),
                        tituloContenidos);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerCategorias.setVisibility(View.GONE);
                txtVacio.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerCategorias.setVisibility(View.GONE);
            txtVacio.setVisibility(View.VISIBLE);
        }
    }

    public void generaCategorias(){
        boolean existe;
        categorias = new ArrayList<>();
        categorias.add(getString(R.string.todos));
        // Walks the returned contents, which may be missing.
        // Duplicates are dropped ignoring case, and the first spelling seen is the one kept.
        for (int i = 0; respuestaContenido.contenidos != null && i < respuestaContenido.contenidos.size(); i++) {
            if(!Funciones.stringNullOrEmpty(respuestaContenido.contenidos.get(i).subseccion)) {
                existe = false;
                for (int j = 0; j < categorias.size(); j++) {
                    if (respuestaContenido.contenidos.get(i).subseccion.toUpperCase()
                            .equals(categorias.get(j).toUpperCase())) {
                        existe = true;
                    }
                }
                if (!existe) {
                    categorias.add(respuestaContenido.contenidos.get(i).subseccion);
                }
            }
        }

        if(categorias.size() != 0 && categorias.size() != 1){
            CategoriaContenidoAdapter mAdapter = new CategoriaContenidoAdapter(this, categorias,
                    new ListItemClickListener() {
                        @Override
                        public void onItemClick(View v, int posicion) {
                            categoriaSeleccionada = categorias.get(posicion);
                            cargaContenido();
                        }
                    });
            recyclerCategorias.setLayoutManager(layoutCategorias);
            recyclerCategorias.setAdapter(mAdapter);
            recyclerCategorias.setVisibility(View.VISIBLE);
        } else {
            recyclerCategorias.setVisibility(View.GONE);
        }
    }

    public ArrayList<Contenido> filtraContenidos(ArrayList<Contenido> contenidos){
        ArrayList<Contenido> contenidosFiltrados = new ArrayList<>();
        for(int i=0; i<contenidos.size(); i++){
            if((contenidos.get(i).subseccion != null
                    && contenidos.get(i).subseccion.toUpperCase().equals(categoriaSeleccionada.toUpperCase())) ||
                    categoriaSeleccionada.toUpperCase().equals("") || categoriaSeleccionada.toUpperCase()
                    .equals(getString(R.string.todos).toUpperCase())){
                contenidosFiltrados.add(contenidos.get(i));
            }
        }
        return contenidosFiltrados;
    }
}
