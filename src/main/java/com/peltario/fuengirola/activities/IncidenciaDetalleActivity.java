/*
 * Shows one incident reported by the current citizen: its photo, type, priority, description,
 * address, state icon and a tracking history list. onCreate reads the incident id from the intent
 * and calls cargaIncidencia. That method fetches the detail on a background thread, then on the UI
 * thread fills the views or shows the error message as a toast. downloadFile fetches the photo on
 * a second thread with the app token and sets it on the ImageView when it arrives.
 */
package com.peltario.fuengirola.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.IncidenciasTrackingAdapter;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIncidenciaDetalleApi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class IncidenciaDetalleActivity extends BaseActivity {
    private String idIncidencia;

    private ConstraintLayout cargando;
    private RecyclerView recyclerTracking;
    /**
     * Built at field initialisation with the activity as context; it is only attached to the
     * recycler once the detail arrives.
     */
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
    private TextView txtVacio;

    private ImageView imgFoto;
    private TextView txtId;
    private TextView icEstado;
    private TextView icPrioridad;
    private TextView icPrioridad2;
    private TextView txtTipo;
    private TextView txtPrioridad;
    private TextView txtDescripcion;
    private TextView txtDireccion;

    private Pie mPie;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidencia_detalle);

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, "Mis Incidencias");

        recyclerTracking = (RecyclerView) findViewById(R.id.recycler_tracking);
        cargando =  (ConstraintLayout) findViewById(R.id.constraint_cargando);
        txtVacio = (TextView) findViewById(R.id.txt_vacio);
        imgFoto = (ImageView) findViewById(R.id.img_foto);
        txtId = (TextView) findViewById(R.id.txt_id);
        icEstado = (TextView) findViewById(R.id.ic_estado);
        icPrioridad = (TextView) findViewById(R.id.ic_prioridad);
        icPrioridad2 = (TextView) findViewById(R.id.ic_prioridad_2);
        txtTipo = (TextView) findViewById(R.id.txt_tipo);
        txtPrioridad = (TextView) findViewById(R.id.txt_prioridad);
        txtDescripcion = (TextView) findViewById(R.id.txt_descripcion);
        txtDireccion = (TextView) findViewById(R.id.txt_direccion);

        // The loader shows from the start and is hidden on both success and error; the empty-state
        // text is hidden and not shown again by this class.
        cargando.setVisibility(View.VISIBLE);
        txtVacio.setVisibility(View.GONE);

        idIncidencia = getIntent().getStringExtra("idIncidencia");
        cargaIncidencia(idIncidencia);
    }

    /**
     * Returns immediately; the request and every view update happen later, so the views must
     * already be bound when it is called.
     */
    public void cargaIncidencia(String idIncidencia){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The citizen id comes from the static ciudadano in SplashActivity, so a citizen
                // must be loaded before this screen opens.
                final RespuestaIncidenciaDetalleApi respuestaIncidenciaDetalleApi= WSRest.getIncidenciaDetalle(SplashActivity.ciudadano.getIdCiudadano(), idIncidencia);
                // A null error field counts as success; any error value leads to the toast with
                // error_mensaje instead.
                if (respuestaIncidenciaDetalleApi.error==null){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            cargando.setVisibility(View.GONE);

                            // With no image URL the photo area is hidden. Otherwise it is shown at
                            // once and later filled, or hidden again, by downloadFile.
                            if(!Funciones.stringNullOrEmpty(respuestaIncidenciaDetalleApi.imagenUrl)) {
                                downloadFile(respuestaIncidenciaDetalleApi.imagenUrl, imgFoto);
                                imgFoto.setVisibility(View.VISIBLE);
                            } else {
                                imgFoto.setVisibility(View.GONE);
                            }

                            IncidenciasTrackingAdapter adapter = new IncidenciasTrackingAdapter(IncidenciaDetalleActivity.this, respuestaIncidenciaDetalleApi.tracking);
                            recyclerTracking.setAdapter(adapter);
                            recyclerTracking.setLayoutManager(layout);
                            // The header uses the id from the intent, not from the response, e.g.
                            // id "57" shows "INCIDENCIA 57".
                            txtId.setText("INCIDENCIA "+idIncidencia);
                            txtTipo.setText(respuestaIncidenciaDetalleApi.tipo);
                            txtPrioridad.setText("PRIORIDAD "+respuestaIncidenciaDetalleApi.prioridad);
                            txtDescripcion.setText(respuestaIncidenciaDetalleApi.descripcion);
                            txtDireccion.setText(respuestaIncidenciaDetalleApi.direccion);

                            // The state must match one of these exact uppercase strings, accent
                            // included in "LEÍDA"; any other value leaves the icon's background as
                            // the layout set it.
                            if(respuestaIncidenciaDetalleApi.estado.equals("ABIERTA")){
                                icEstado.setBackground(getResources().getDrawable(R.drawable.ic_incidencia_abierta));
                            } else if(respuestaIncidenciaDetalleApi.estado.equals("CANCELADA")){
                                icEstado.setBackground(getResources().getDrawable(R.drawable.ic_incidencia_cancelada));
                            } else if(respuestaIncidenciaDetalleApi.estado.equals("CERRADA")){
                                icEstado.setBackground(getResources().getDrawable(R.drawable.ic_incidencia_cerrada));
                            } else if(respuestaIncidenciaDetalleApi.estado.equals("LEÍDA")){
                                icEstado.setBackground(getResources().getDrawable(R.drawable.ic_incidencia_leida));
                            } else if(respuestaIncidenciaDetalleApi.estado.equals("TRAMITADA")){
                                icEstado.setBackground(getResources().getDrawable(R.drawable.ic_incidencia_tramitada));
                            }

                            // Both priority icons get the same drawable. An unlisted priority
                            // leaves them unchanged, though its text still appears in the priority
                            // label.
                            if(respuestaIncidenciaDetalleApi.prioridad.equals("ALTA")){
                                icPrioridad.setBackground(getResources().getDrawable(R.drawable.ic_prioridad_alta));
                                icPrioridad2.setBackground(getResources().getDrawable(R.drawable.ic_prioridad_alta));
                            } else if(respuestaIncidenciaDetalleApi.prioridad.equals("MEDIA")){
                                icPrioridad.setBackground(getResources().getDrawable(R.drawable.ic_prioridad_media));
                                icPrioridad2.setBackground(getResources().getDrawable(R.drawable.ic_prioridad_media));
                            } else if(respuestaIncidenciaDetalleApi.prioridad.equals("BAJA")){
                                icPrioridad.setBackground(getResources().getDrawable(R.drawable.ic_prioridad_baja));
                                icPrioridad2.setBackground(getResources().getDrawable(R.drawable.ic_prioridad_baja));
                            }

                        }
                    });
                } else {
                    // On failure only the loader is hidden, so the detail views keep their layout
                    // defaults.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            cargando.setVisibility(View.GONE);
                            Toast.makeText(IncidenciaDetalleActivity.this, respuestaIncidenciaDetalleApi.error_mensaje, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    // The image is loaded in the background and set on the ImageView; the returned bitmap is usually still null.
    public Bitmap downloadFile(final String stringURL, final ImageView img){
        // A one-element array lets the worker thread store the bitmap from inside the anonymous
        // class, where a plain local would have to be final.
        final Bitmap[] bmImg = {null};
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(stringURL);
                    URLConnection urlConnection = url.openConnection();
                    // The request sends the app-wide token from VariablesGlobales as the
                    // Authorization header.
                    urlConnection.addRequestProperty("Authorization", VariablesGlobales.DatosGenerales.getTOKEN_APP());
                    urlConnection.connect();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    // decodeStream returns null for data it cannot decode, and that null is then
                    // set on the view, leaving it empty.
                    bmImg[0] = BitmapFactory.decodeStream(bufferedInputStream);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            img.setImageBitmap(bmImg[0]);
                        }
                    });

                    // The stream is closed after the update is posted; the posted block only uses
                    // the decoded bitmap, not the stream.
                    bufferedInputStream.close();
                } catch (IOException e) {
                    // Any IOException, including a malformed URL, hides the photo view.
                    Log.e("IncidenciaDetalle", "Error al descargar la imagen: " + stringURL, e);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            img.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        thread.start();
        return bmImg[0];
    }
}
