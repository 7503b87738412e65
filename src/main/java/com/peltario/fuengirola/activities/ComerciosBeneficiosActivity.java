/*
 * Shows a list of associated businesses and lets the user narrow it by category, by a with-benefit
 * or without-benefit mode, by benefit type, start date and a recommended switch, and opens a map
 * of the results. onCreate asks for location permission and starts background loads of the
 * categories and benefit types. It then sets without-benefit mode and runs a first search. Each
 * web call runs on a plain thread and its result is applied inside runOnUiThread. Results are kept
 * in fields, some public static, that later clicks and buscaCentro read. The value -1 means no
 * filter for both category and benefit type.
 */
package com.peltario.fuengirola.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.Fragments.MapaFragment;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.BeneficiosSpinnerAdapter;
import com.peltario.fuengirola.adapters.ComerciosBeneficiosAdapter;
import com.peltario.fuengirola.adapters.TiposComercioAdapter;
import com.peltario.fuengirola.funciones.ListItemClickListener;
import com.peltario.fuengirola.funciones.LocationFunctions;
import com.peltario.fuengirola.views.ItemMapa;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.CentroAsociado;
import com.peltario.fuengirola.webservices.modelos.CentrosAsociadosCategoria;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosAsociadosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosAsociadosCategoriasApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllTiposBeneficiosApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * State shared between the click handlers and the worker threads lives in the fields below; the
 * static ones outlive this instance and are shared by every instance of the activity.
 */
public class ComerciosBeneficiosActivity extends BaseActivity {
    /**
     * Passed to requestPermissions so that a permission result can be matched to this request.
     */
    private static final int PERMISSIONS_REQUEST = 2505;
    private Button btnBeneficio, btnSinBeneficio,btnTipoBeneficio, btnFecha, btnBuscar, btnMapa;
    private Switch swComercioRecomendado;
    private RecyclerView recyclerTiposCentro, recyclerComercios;
    private RecyclerView.LayoutManager layoutVertical;
    private LinearLayoutManager layoutHorizontal;
    private RespuestaSelectAllCentrosAsociadosCategoriasApi respuestaCentrosAsociadosCategorias;
    private RespuestaSelectAllTiposBeneficiosApi tiposBeneficios;
    private TiposComercioAdapter adapterTipos;
    private ComerciosBeneficiosAdapter adapter;
    private ArrayList<CentrosAsociadosCategoria> centrosAsociadosCategorias;
    /**
     * With -1 as the category, filtraComercios keeps every business. The benefit type is reset to
     * -1 by every cambiaModo call and is sent to the service as it stands.
     */
    private int categoriaCentroSel = -1, tipoBeneficioSel = -1;
    /**
     * Chooses which web service buscarComercios calls and whether the benefit-type button is
     * enabled.
     */
    private boolean conBeneficio;
    /**
     * Default coordinates, used when location permission is missing and overwritten when
     * cargarUbicacion receives a fix.
     */
    public static double latitud= 42.13633179980296, longitud = -0.40818896144628525;
    private TextView txtVacio;
    private ConstraintLayout cargando;
    /**
     * Static so that the static buscaCentro can search it. Each completed search replaces it, even
     * when the response is null.
     */
    private static RespuestaSelectAllCentrosAsociadosApi respuestaSelectAllCentrosAsociadosApi;
    /**
     * Stays null until a search succeeds and is rebuilt after each one; the map button checks it
     * for null and for zero size before opening the map.
     */
    public static List<ItemMapa> ubicacionesComercios;
    /**
     * Location created with an empty provider name; here it only holds the current coordinates.
     */
    public static Location localizacion = new Location("");

    @Override
    protected void onResume() {
    // Re-binds the visible rows on return to the screen. The adapter exists only after a search
    // has returned data, hence the null check.
    super.onResume();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comercios_beneficios);
        // Must exist before the UI callback in cargaTiposCentro adds the "all" entry to it.
        centrosAsociadosCategorias = new ArrayList<>();

        // Two separate managers are needed because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        layoutHorizontal = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutVertical = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // comprueba el permiso de ubicacion
        compruebaPermiso();

        // declara los objetos xml
        recyclerTiposCentro = findViewById(R.id.recycler_categoria);
        recyclerComercios = findViewById(R.id.recycler_comercios);
        btnBeneficio = findViewById(R.id.btn_beneficio);
        btnSinBeneficio = findViewById(R.id.btn_sin_beneficio);
        btnTipoBeneficio = findViewById(R.id.spinner_tipo_beneficio);
        btnFecha = findViewById(R.id.btn_fecha_inicio);
        swComercioRecomendado = findViewById(R.id.sw_recomendado);
        btnBuscar = findViewById(R.id.btn_buscar);
        btnMapa = findViewById(R.id.btn_mapa);
        cargando = findViewById(R.id.constraint_cargando);
        txtVacio = findViewById(R.id.txt_vacio);

        // Before any search the empty-result text is shown and the loading overlay is hidden.
        // buscarComercios swaps both while a query runs.
        txtVacio.setVisibility(View.VISIBLE);
        cargando.setVisibility(View.GONE);

        // se rellena la ubicación con latitud y longitud
        localizacion.setLatitude(latitud);
        // Copies the static coordinates in their current state, either the defaults or a fix that
        // cargarUbicacion has already stored.
        localizacion.setLongitude(longitud);

        // carga tipos de centros
        cargaTiposCentro();

        // establece activo por defecto el modo así como los botones
        conBeneficio = false;
        // Starting in without-benefit mode disables the benefit-type button and clears the type
        // and date before the first search.
        cambiaModo(conBeneficio);

        // busca comercios
        buscarComercios(true);

        // listener de botones
        btnBeneficio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the mode really changes, so a repeated tap does not wipe the
                // chosen type and date in cambiaModo. Switching modes does not search; the user
                // must press the search button.
                if (!conBeneficio) {
                        conBeneficio = true;
                        cambiaModo(conBeneficio);

                }
            }
        });

        btnSinBeneficio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the benefit button: cambiaModo runs only on an actual change of
                // mode.
                if (conBeneficio){
                        conBeneficio = false;
                        cambiaModo(conBeneficio);

                }
            }
        });

        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap. Its minimum date is the current moment, so
                // past days cannot be chosen.
                final DatePicker dp = new DatePicker(ComerciosBeneficiosActivity.this);
                dp.setMinDate(new Date().getTime());
                dp.setSelected(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(ComerciosBeneficiosActivity.this, R.style.Theme_AppCompat_Dialog_MinWidth);
                builder.setView(dp);
                // The picker's months are zero-based, so the written text adds one. For example,
                // day 5 with month index 2 becomes "5/3/" followed by the year.
                builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // si acepta, establece la fecha
                         btnFecha.setText(dp.getDayOfMonth() + "/" + (dp.getMonth() + 1) + "/" + dp.getYear());
                    }
                });
                // Cancelling leaves the button text unchanged, so the next search still sends the
                // earlier date or, if the label is still showing, an empty string.
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // si cancela, se cancela la fecha
                    }
                });
                builder.show();
            }
        });

        btnTipoBeneficio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on tiposBeneficios stored by cargaTiposCentro. If that thread has not
                // finished yet, the no-results toast is shown instead of the list.
                cargaTiposBeneficios();
            }
        });

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Passing true lets buscarComercios refuse to search in benefit mode while no
               // benefit type is chosen.
               buscarComercios(true);
            }
        });

        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // si tiene permiso de ubicación
                if(VariablesGlobales.DatosGenerales.permisoLocalizacion) {
                    // comprueba si hay datos cargados en @ubicacionesComercios y, si está vacío muestra mensaje
                    if (ubicacionesComercios != null) {
                        // muestra el fragment mapa
                        if(ubicacionesComercios.size()!=0){
                            startActivity(new Intent(ComerciosBeneficiosActivity.this, MapaFragment.class));
                        }else{
                            Toast.makeText(ComerciosBeneficiosActivity.this, getResources().getString(R.string.ningun_resultado), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(ComerciosBeneficiosActivity.this, getResources().getString(R.string.ningun_resultado), Toast.LENGTH_SHORT).show();
                    }
                }
                // si no tiene permiso de ubicación, muestra mensaje
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ComerciosBeneficiosActivity.this);
                    builder.setTitle("Permiso de localización");
                    builder.setMessage("Debe habilitar la localización para poder continuar");
                    // Accepting opens OpcionesActivity; the map is not opened afterwards.
                    builder.setPositiveButton("Habilitar", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // lleva a la activity de opciones
                            Intent intent = new Intent(ComerciosBeneficiosActivity.this, OpcionesActivity.class);
                            startActivity(intent);
                        }
                    });
                    // cancela el mensaje
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * One background thread fetches the categories and then the benefit types, one after the
     * other. The benefit types are only stored here, for cargaTiposBeneficios. On the UI thread an
     * "all" entry is added first. The horizontal adapter is installed only when the response is
     * non-null and TotalRegistros is non-zero; otherwise the category bar gets no adapter and the
     * category filter stays at -1.
     */
    public void cargaTiposCentro(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // carga en una variable la consulta de los centros categorias
                respuestaCentrosAsociadosCategorias = WSRest.getCentrosAsociadosCategoriasApi();
                // carga los tipos de beneficio que ofrece el botón de tipo
                tiposBeneficios = WSRest.getTiposBeneficiosApi();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "all" entry is built with -1 as its first argument, the same value
                        // filtraComercios treats as no category filter. The list is not cleared
                        // first, so each call appends to whatever the list already holds.
                        CentrosAsociadosCategoria centrosAsociadosCategoria = new CentrosAsociadosCategoria(-1, "#000000", true, getString(R.string.todos), 0);
                        centrosAsociadosCategorias.add(centrosAsociadosCategoria);
                        // comprueba si existe y si tiene datos
                        if (respuestaCentrosAsociadosCategorias != null) {
                            if (respuestaCentrosAsociadosCategorias.TotalRegistros != 0){
                                // incluye en el array de categorias centros todos los registros
                                centrosAsociadosCategorias.addAll(respuestaCentrosAsociadosCategorias.array);

                                // carga el adapter
                                adapterTipos = new TiposComercioAdapter(ComerciosBeneficiosActivity.this, centrosAsociadosCategorias, new ListItemClickListener() {

                                    // Choosing a category searches at once with false, so no
                                    // benefit-type check is made. The server query runs again with
                                    // the current mode, and the new category is then applied
                                    // locally by filtraComercios.
                                    public void onItemClick( View inView, int idCategoria) {
                                        // establece el valor del filtro
                                        categoriaCentroSel = idCategoria;
                                        buscarComercios(false);
                                    }

                                });
                                recyclerTiposCentro.setLayoutManager(layoutHorizontal);
                                recyclerTiposCentro.setAdapter(adapterTipos);
                            }else{
                                // si no hay nada, pone el valor a -1
                                categoriaCentroSel = -1;
                            }
                        }else{
                            // si no hay nada, pone el valor a -1
                            categoriaCentroSel = -1;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Every call resets the benefit type to -1 and restores the type and date labels, whatever the
     * mode. The selected mode's button is white with primary-colour text and the other is light
     * grey with black text. The benefit-type button is enabled and fully opaque only in benefit
     * mode; otherwise it is disabled at 0.4 alpha.
     */
    public void cambiaModo(boolean val){
        this.btnTipoBeneficio.setText(R.string.tipo_beneficio);
        this.tipoBeneficioSel = -1;
        this.btnFecha.setText(R.string.fecha_inicio_);
        if (!val){
            btnBeneficio.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.gris_claro));
            btnBeneficio.setTextColor(getResources().getColor(R.color.negro));
            btnSinBeneficio.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
            btnSinBeneficio.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnTipoBeneficio.setEnabled(false);
            btnTipoBeneficio.setAlpha(0.4f);
        }else{
            btnSinBeneficio.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.gris_claro));
            btnSinBeneficio.setTextColor(getResources().getColor(R.color.negro));
            btnBeneficio.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.blanco));
            btnBeneficio.setTextColor(getResources().getColor(R.color.colorPrimary));
            btnTipoBeneficio.setEnabled(true);
            btnTipoBeneficio.setAlpha(1f);
        }
    }

    /**
     * Needs both the response and its list. Either is null when the load in cargaTiposCentro
     * failed or has not completed.
     */
    public void cargaTiposBeneficios(){
        if (tiposBeneficios == null || tiposBeneficios.tiposBeneficios == null) {
            Toast.makeText(this, getResources().getString(R.string.ningun_resultado), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is kept final so that the item listener below can dismiss it after a choice.
        final AlertDialog alertCentros = new AlertDialog.Builder(this).create();
        View viewCentros = getLayoutInflater().inflate(R.layout.alert_centros, null);
        alertCentros.setView(viewCentros);

        RecyclerView recyclerCentros = viewCentros.findViewById(R.id.recycler_centros_spinner);

        BeneficiosSpinnerAdapter adapter = new BeneficiosSpinnerAdapter(this, tiposBeneficios.tiposBeneficios, new ListItemClickListener() {
            public void onItemClick( View inView, int position) {
                // The position indexes the same list given to the adapter. Once the title replaces
                // the label on the button, buscarComercios knows a type has been chosen.
                tipoBeneficioSel = tiposBeneficios.tiposBeneficios.get(position).id;
                btnTipoBeneficio.setText(tiposBeneficios.tiposBeneficios.get(position).titulo);
                alertCentros.dismiss();
            }

        });
        recyclerCentros.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerCentros.setAdapter(adapter);

        alertCentros.show();
    }

    /**
     * The parameter only turns on the benefit-type check below; the mode actually searched is
     * decided by conBeneficio.
     */
    public void buscarComercios(final boolean beneficio){
        // comprueba que hay valor en beneficio
        if(beneficio && conBeneficio && btnTipoBeneficio.getText().toString().equals(getResources().getString(R.string.tipo_beneficio))){
            Toast.makeText(this, R.string.seleccione_tipo_beneficio, Toast.LENGTH_SHORT).show();
        }else{

            // The overlay is shown and the empty text hidden for the length of the query; the UI
            // callback hides the overlay again on every outcome.
            cargando.setVisibility(View.VISIBLE);
            txtVacio.setVisibility(View.GONE);
            // The picked date is the button's text (d/M/yyyy) once it no longer shows the label.
            final String fecha = btnFecha.getText().toString().equals(getString(R.string.fecha_inicio_)) ? "" : btnFecha.getText().toString();
            // The date and switch are read on the main thread and passed to the worker as final
            // copies. categoriaCentroSel, tipoBeneficioSel and conBeneficio are read later, on the
            // worker, when it runs.
            final boolean recomendado = swComercioRecomendado.isChecked();

            new Thread(new Runnable(){
                public void run(){
                    // Only the benefit query receives the filters. Without benefits the full list
                    // is fetched with no arguments, the date and recommended values are not sent,
                    // and only the category is applied locally afterwards.
                    if (conBeneficio) {
                        // busca con beneficio
                        respuestaSelectAllCentrosAsociadosApi = WSRest.getCentrosAsociadosConBeneficiosApi(ComerciosBeneficiosActivity.this,
                                String.valueOf(latitud), (int) longitud, false, true, categoriaCentroSel, tipoBeneficioSel, fecha, recomendado);
                    }else{
                        // busca sin beneficio
                        respuestaSelectAllCentrosAsociadosApi = WSRest.getCentrosAsociadosApi();
                    }

                    // The response is stored in the static field before this callback runs, so
                    // buscaCentro can see it even if the UI is not updated.
                    runOnUiThread(new Runnable(){
                        public void run(){
                            cargando.setVisibility(View.GONE);

                            // comprueba si hay respuesta
                            if (respuestaSelectAllCentrosAsociadosApi == null){
                                txtVacio.setVisibility(View.VISIBLE);

                            }else{
                                // si hay algún tipo de error, se muestra el mensaje de vacío
                                if (respuestaSelectAllCentrosAsociadosApi.error != null){
                                    txtVacio.setVisibility(View.VISIBLE);
                                }else{
                                    // si no hay respuetas muestra el mensaje no hay nada
                                    if (filtraComercios(respuestaSelectAllCentrosAsociadosApi.array).size() == 0){
                                        txtVacio.setVisibility(View.VISIBLE);
                                    }

                                    adapter = new ComerciosBeneficiosAdapter(ComerciosBeneficiosActivity.this, filtraComercios(respuestaSelectAllCentrosAsociadosApi.array));
                                    recyclerComercios.setAdapter(adapter);
                                    recyclerComercios.setLayoutManager(layoutVertical);
                                    recyclerComercios.setHasFixedSize(false);
                                    // Keeps up to 20 off-screen rows bound so that short scrolls
                                    // do not re-bind them.
                                    recyclerComercios.setItemViewCacheSize(20);
                                    recyclerComercios.setDrawingCacheEnabled(false);
                                    recyclerComercios.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                                    // carga las ubicaciones en el mapa
                                    cargaUbicacionesComercios(filtraComercios(respuestaSelectAllCentrosAsociadosApi.array));
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    // funcion para cargar centros, (@ubicacionesComercios) en ubicaciones en el mapa
    public void cargaUbicacionesComercios(ArrayList<CentroAsociado> centroAsociados){
        // A new list is built on each call, so the map only sees the latest results. A centre
        // whose latitude or longitude is exactly 0.0 is skipped as having no position, and its id
        // is passed as a string.
        ubicacionesComercios = new ArrayList<>();

        for (int i = 0; i < centroAsociados.size(); i++){ // recorre los centros
            if (centroAsociados.get(i).latitud != 0.0 && centroAsociados.get(i).longitud != 0.0){ // si hay valor en latitud y longitud
                ItemMapa item = new ItemMapa(centroAsociados.get(i).latitud, centroAsociados.get(i).longitud, centroAsociados.get(i).titulo, String.valueOf(centroAsociados.get(i).id));
                ubicacionesComercios.add(item);
            }
        }
    }

    // funcion para comprobar el permiso de ubicación
    public void compruebaPermiso(){
        // requestPermissions returns before the user answers. So on a first run cargarUbicacion,
        // called straight after, still sees no permission and uses the default coordinates.
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST);
        }
        cargarUbicacion();
    }

    // funcion para cargar ubicación
    private void cargarUbicacion(){
        // Check if user has permission to access location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // se establecen los mismos valores que en el mapa
            latitud = 42.13633179980296;
            longitud = -0.40818896144628525;

            // Set location object's latitude and longitude
            localizacion.setLatitude(latitud);
            localizacion.setLongitude(longitud);

        }else{// If user has permission to access location

            // Logs at the wtf level under the "prueba" tag each time a location load starts.
            Log.wtf("prueba", "cargando ubicacion");
            // getLocation is called on a new thread. Its callback writes the static coordinates
            // and localizacion only when the fix is non-null; otherwise the earlier values stay.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Create new LocationFunctions object
                    LocationFunctions locationFunctions = new LocationFunctions() {
                        @Override
                        public void onLocationReceived(Location location) {
                            if (location != null) {
                                latitud = location.getLatitude();
                                longitud = location.getLongitude();
                                Log.wtf("prueba","lat: "+latitud+", lon: "+longitud);
                                localizacion.setLatitude(latitud);
                                localizacion.setLongitude(longitud);
                            }

                        }

                    };
                    // Get location
                    locationFunctions.getLocation(ComerciosBeneficiosActivity.this);
                }
            }).start();

        }
    }

    /**
     * Linear scan of the last stored search. If several entries share the id, the last one wins,
     * and null is returned when none match. A search response must already be stored, because its
     * array is read with no null check.
     */
    public static CentroAsociado buscaCentro(int idCentro){
        CentroAsociado centroAsociado = null;
        for (int i = 0; i < respuestaSelectAllCentrosAsociadosApi.array.size(); i++){
            if (respuestaSelectAllCentrosAsociadosApi.array.get(i).id == idCentro){
                centroAsociado = respuestaSelectAllCentrosAsociadosApi.array.get(i);
            }
        }
        return centroAsociado;
    }

    // funcion para filtrar el array de comercios
    public ArrayList<CentroAsociado> filtraComercios(ArrayList<CentroAsociado> centroAsociados){
        ArrayList<CentroAsociado> aux = new ArrayList<>();

        for (int i = 0; i < centroAsociados.size(); i++){
            if (centroAsociados.get(i).centrosAsociadosCategoriasId == categoriaCentroSel || categoriaCentroSel == -1){
                aux.add(centroAsociados.get(i));
            }
        }
        return aux;
    }
}
