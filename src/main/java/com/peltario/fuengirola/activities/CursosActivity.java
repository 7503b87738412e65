/*
 * Shows a list of courses fetched from the web service, with an optional horizontal bar of
 * categories that filters it. onCreate starts a background thread that calls WSRest.getCursos.
 * Back on the UI thread, generaCategorias builds the distinct subsection list from the response,
 * and cargaContenido builds the course adapter from filtraContenidos. The response is kept in
 * respuestaGetCursos and the chosen category in categoriaSeleccionada. A category click updates
 * the chosen category and calls cargaContenido again, which replaces the adapter.
 */
package com.peltario.fuengirola.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.CategoriaContenidoAdapter;
import com.peltario.fuengirola.adapters.CursosAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.Curso;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetCursos;

import java.util.ArrayList;

public class CursosActivity extends AppCompatActivity {

    private RecyclerView recyclerView, recyclerCategorias;
    private RecyclerView.LayoutManager layout;
    private LinearLayoutManager layoutCategorias;
    private CursosAdapter adapter;
    private Toolbar toolbar;
    private Pie mPie;
    private ProgressBar cargando;
    public static Curso cursoSeleccionado;
    private TextView txtVacio;
    /**
     * Written on the worker thread and then read only on the UI thread, so generaCategorias and
     * cargaContenido must not run before the fetch has finished.
     */
    public RespuestaGetCursos respuestaGetCursos;
    private ArrayList<String> categorias;
    private String categoriaSeleccionada="";


    public CursosActivity(){
        // Both layout managers are created at construction, before onCreate. layoutCategorias is
        // attached only when there is more than one category.
        layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutCategorias = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the existing adapter when the user returns to this screen so the rows refresh.
        // adapter stays null until cargaContenido first runs with a non-empty list.
        if (adapter!=null) adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cursos);
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.cursos));
        recyclerCategorias = (RecyclerView) findViewById(R.id.recycler_categorias);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_cursos);
        recyclerView.setLayoutManager(layout);

        cargando = (ProgressBar)findViewById(R.id.cargando);
        txtVacio = (TextView) findViewById(R.id.txt_vacio);
        cargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        cargando.setVisibility(View.VISIBLE);
        txtVacio.setVisibility(View.GONE);

        // The network call runs off the main thread, and every view update is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                respuestaGetCursos = WSRest.getCursos();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Categories are built before the content, so the visibility of the
                        // category bar is settled first.
                        generaCategorias();
                        cargando.setVisibility(View.GONE);
                        // This code already runs on the UI thread, so runOnUiThread runs
                        // cargaContenido immediately instead of queuing it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cargaContenido();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the course list from the stored response under the current category filter. A null
     * or empty array hides the category bar and shows the empty-text view. Otherwise a new
     * CursosAdapter replaces any earlier one. Only the unfiltered size is checked, so a filter
     * that matches nothing gives an empty list without showing txtVacio.
     */
    public void cargaContenido(){
        cargando.setVisibility(View.GONE);
        txtVacio.setVisibility(View.GONE);
        if (respuestaGetCursos.array!=null){
            if (respuestaGetCursos.array.size()!=0) {
                adapter = new CursosAdapter(this, filtraContenidos(respuestaGetCursos.array));
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(false);
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheEnabled(false);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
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
        boolean existe = false;
        categorias = new ArrayList<>();
        categorias.add(getString(R.string.todos));
        // The loop is bounded by the returned course list, which may be missing.
        for (int i=0;respuestaGetCursos.array!=null && i<respuestaGetCursos.array.size();i++){
            if(!Funciones.stringNullOrEmpty(respuestaGetCursos.array.get(i).subseccion)) {
                existe = false;
                for (int j = 0; j < categorias.size(); j++) {
                    if (respuestaGetCursos.array.get(i).subseccion.toUpperCase().equals(categorias.get(j).toUpperCase())) {
                        existe = true;
                    }
                }
                if (!existe) {
                    categorias.add(respuestaGetCursos.array.get(i).subseccion);
                }
            }
        }

        if (categorias.size()==0 || categorias.size()==1){
            recyclerCategorias.setVisibility(View.GONE);
        } else {
            final CategoriaContenidoAdapter adapter = new CategoriaContenidoAdapter(this, categorias, new ListItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The click position indexes categorias directly, so the adapter must show the
                    // list in the same order.
                    categoriaSeleccionada = categorias.get(position);
                    cargaContenido();
                }
            });
            recyclerCategorias.setLayoutManager(layoutCategorias);
            recyclerCategorias.setAdapter(adapter);
            recyclerCategorias.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<Curso> filtraContenidos(ArrayList<Curso> contenidoList){
        ArrayList<Curso> contenidosFiltrado = new ArrayList<>();

        for (int i=0;i<contenidoList.size();i++){

            if ((contenidoList.get(i).subseccion!=null && contenidoList.get(i).subseccion.toUpperCase().equals(categoriaSeleccionada.toUpperCase())) || categoriaSeleccionada.toUpperCase().equals("") || categoriaSeleccionada.toUpperCase().equals(getString(R.string.todos).toUpperCase())){
                contenidosFiltrado.add(contenidoList.get(i));
            }
        }

        return contenidosFiltrado;
    }
}
