package com.peltario.fuengirola.Fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.utils.MapaBase;
import com.peltario.fuengirola.views.ItemMapa;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shows a single marker built from the intent extras nombre, pie, latitud and longitud.
 */
public class MapaSimpleFragment extends MapaBase{
 
	// Coordenadas del marcador
	private double latitud, longitud; 
	// Nombre del marcador
	private String nombre;
	// Texto del descriptor del marcador
	private String pie;
	
	private ClusterManager<ItemMapa> mClusterManager;

	@Override
	protected void startDemo(boolean isRestore) {
			
		
	        // The extras are read on every start, and the camera is moved only when isRestore is
	        // false. On restore the camera is left as it was.
	        	// Leemos los datos del marcador del intent
    	        nombre = getIntent().getStringExtra("nombre");
    	        pie = getIntent().getStringExtra("pie");
    	        // A missing coordinate defaults to 0.0, which puts the marker at latitude 0,
    	        // longitude 0.
    	        latitud = getIntent().getDoubleExtra("latitud", 0.0);
    	        longitud = getIntent().getDoubleExtra("longitud", 0.0);
    	        
	        if (!isRestore) {
	            // Zoom 15 is closer than the 13 used by the list maps, since only one point is
	            // shown.
	            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud,longitud), 15));
	        }

	        mClusterManager = new ClusterManager<ItemMapa>(this, getMap());
	        getMap().setOnCameraIdleListener(mClusterManager);
	        mClusterManager.getMarkerCollection().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	                @Override
	                public View getInfoWindow(Marker marker) {
	                	
	                        // Getting view from the layout file custom_info_window
	                        View v = LayoutInflater.from(MapaSimpleFragment.this).inflate(R.layout.custom_info_window, null);
	                    	// Getting reference to the TextView to set the title
	                        TextView tvTitulo = (TextView) v.findViewById(R.id.txt_titulo);
	                    	// Getting reference to the TextView to set the description
	                        TextView tvDescripcion = (TextView) v.findViewById(R.id.txt_descripcion);
	                		
	                		// Poniendo el titulo
	                        tvTitulo.setText(nombre);
	                		// Descripcion del marcador
			                String descripcion = (pie!=null ? pie : "");
	                		// Only the name is shown; the pie text is hidden.
	                		tvDescripcion.setVisibility(View.GONE); // invisible
	                		
	                        // Returning the view containing InfoWindow contents
	                        return v;
	                }
	                
	                @Override
	                public View getInfoContents(Marker marker) {
	                    return null;
	                }
	            });
	        
	        // Al pulsar la ventana de informacion no hacemos nada
	        mClusterManager.getMarkerCollection().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				// Tapping the info window deliberately does nothing.
				@Override
				public void onInfoWindowClick(Marker marker) {
					  // Al pulsar el titulo no hacemos nada
				}
			});
	        try {
	        readItems();
	    	} catch (JSONException e) {
	    		  Toast.makeText(this, getResources().getString(R.string.error_acceder_marcadores), Toast.LENGTH_LONG).show();
	    	}
	}

	/**
	 * Genera el item en el mapa
	 * @throws JSONException
	 */
	private void readItems() throws JSONException {
		// Creamos la lista con el unico item
		List<ItemMapa> lista = new ArrayList<ItemMapa>();
		// Built from the current field values, so it relies on the extras having been read into
		// the fields first.
		ItemMapa nuevo = new ItemMapa(latitud,longitud, nombre, pie);
		lista.add(nuevo);
		
        // Always adds exactly one item, even when nombre or pie is null.
        mClusterManager.addItems(lista);
      }
	
}
