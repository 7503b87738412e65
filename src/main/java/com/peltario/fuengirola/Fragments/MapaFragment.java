package com.peltario.fuengirola.Fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.ComerciosBeneficiosActivity;
import com.peltario.fuengirola.activities.ComerciosBeneficiosDetalleActivity;
import com.peltario.fuengirola.utils.MapaBase;
import com.peltario.fuengirola.views.ItemMapa;
import com.peltario.fuengirola.webservices.modelos.CentroAsociado;

import java.util.List;

import org.json.JSONException;

/**
 * Shows ComerciosBeneficiosActivity.ubicacionesComercios as clustered markers. Tapping an info
 * window opens the detail of that commerce.
 */
public class MapaFragment extends MapaBase{

	private ClusterManager<ItemMapa> mClusterManager;
	private CentroAsociado centroAsociado = new CentroAsociado();

	// Al abrir el mapa
	@Override
	protected void startDemo(boolean isRestore) {
	        if (!isRestore) {
	            // Needs at least one commerce: get(0) fails on an empty or null list. The first
	            // commerce is centred at zoom 13, and the camera is kept on restore.
	            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(ComerciosBeneficiosActivity.ubicacionesComercios.get(0).getPosition(), 13));
	        }

	        mClusterManager = new ClusterManager<ItemMapa>(this, getMap());
	        // Camera idle events let the cluster manager regroup markers after each zoom or pan.
	        getMap().setOnCameraIdleListener(mClusterManager);
	        mClusterManager.getMarkerCollection().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	                // The snippet must hold the centre id as a decimal string. Integer.parseInt
	                // throws NumberFormatException otherwise. The centre found is kept for the
	                // click handler below.
	                @Override
	                public View getInfoWindow(Marker marker) {

	                		// Buscamos el centro cliqueado
	                		centroAsociado = ComerciosBeneficiosActivity.buscaCentro(Integer.parseInt(marker.getSnippet()));

	                        // Getting view from the layout file custom_info_window
	                        View v = LayoutInflater.from(MapaFragment.this).inflate(R.layout.custom_info_window, null);
	                    	// Getting reference to the TextView to set the title
	                        TextView tvTitulo = (TextView) v.findViewById(R.id.txt_titulo);
	                    	// Getting reference to the TextView to set the description
	                        TextView tvDescripcion = (TextView) v.findViewById(R.id.txt_descripcion);

	                		// Titulo del marcador clicado
	                        String titulo = (marker.getTitle()!=null ? marker.getTitle() : "");
	                		// Poniendo el titulo del centro
	                        tvTitulo.setText(centroAsociado.titulo);
	                		// Descripcion del marcador clicado
			                String descripcion = (centroAsociado.horario!=null ? centroAsociado.horario : "");
	                		// Only the centre title is shown; the description view is hidden.
	                		tvDescripcion.setVisibility(View.GONE); // invisible

	                        // Returning the view containing InfoWindow contents
	                        return v;
	                }

	                @Override
	                public View getInfoContents(Marker marker) {
	                    // Never consulted, because getInfoWindow always returns a view.
	                    return null;
	                }
	            });

	        // Al pulsar la ventana de informacion abrimos el detalle del centro
	        mClusterManager.getMarkerCollection().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				// Uses centroAsociado as set by the most recent getInfoWindow call, so the tap
				// opens the centre whose window was drawn last. A null centre opens nothing.
				@Override
				public void onInfoWindowClick(Marker marker) {

					  // Al pulsar el titulo pasamos a la activity de detalle del comercio
					  if (centroAsociado!=null){

						  // The extra keys must match the names ComerciosBeneficiosDetalleActivity
						  // reads.
						  Intent i = new Intent(MapaFragment.this, ComerciosBeneficiosDetalleActivity.class);
						  // identificador del centro
						  i.putExtra("id", centroAsociado.id);
						  // nombre del centro
						  i.putExtra("titulo", centroAsociado.titulo);
						  // imagenes del centro
						  i.putExtra("imagenes", centroAsociado.imagenes);
						  // direccion web del centro
						  i.putExtra("enlace", centroAsociado.enlace);
						  // mail del centro
						  i.putExtra("mail", centroAsociado.mail);
						  // numero de telefono del centro
						  i.putExtra("telefono", centroAsociado.telefono);
						  // direccion del centro
						  i.putExtra("direccion", centroAsociado.direccion);
						  // horario del centro
						  i.putExtra("horario", centroAsociado.horario);
						  // texto del centro
						  i.putExtra("texto", centroAsociado.texto);
						  // latitud del centro
						  i.putExtra("latitud", centroAsociado.latitud);
						  // longitud del centro
						  i.putExtra("longitud", centroAsociado.longitud);
						  // beneficios del centro
						  i.putExtra("beneficios", centroAsociado.beneficios);

						  // llamamos a la actividad del detalle
						  startActivity(i);

					  }
				}
			});
	        try {
	        // A JSONException shows a long toast and leaves the map without markers.
	        readItems();
	    	} catch (JSONException e) {
	    		  Toast.makeText(this, getResources().getString(R.string.error_acceder_marcadores), Toast.LENGTH_LONG).show();
	    	}
	}

	/**
	 * Establece las ubicaciones de los comercios como items en el mapa
	 * @throws JSONException
	 */
	private void readItems() throws JSONException {
		// Obtenemos la lista de ubicaciones
		List<ItemMapa> lista = ComerciosBeneficiosActivity.ubicacionesComercios;

		// A null list adds no markers. With an empty list, the map shows nothing beyond the camera
		// move.
		if (ComerciosBeneficiosActivity.ubicacionesComercios != null)
	        mClusterManager.addItems(ComerciosBeneficiosActivity.ubicacionesComercios);
      }

}
