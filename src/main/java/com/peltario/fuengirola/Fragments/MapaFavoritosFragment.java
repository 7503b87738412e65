package com.peltario.fuengirola.Fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.peltario.fuengirola.DBFavoritos.Favorito;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.activities.FavoritosActivity;
import com.peltario.fuengirola.utils.MapaBase;
import com.peltario.fuengirola.views.ItemMapa;

import java.util.List;

import org.json.JSONException;

/**
 * Shows FavoritosActivity.ubicacionesFavoritos as clustered markers. It reads that shared static
 * list directly.
 */
public class MapaFavoritosFragment extends MapaBase{

	private ClusterManager<ItemMapa> mClusterManager;
	private Favorito favoritoSeleccionado = new Favorito();

	// Al abrir el mapa
	@Override
	protected void startDemo(boolean isRestore) {
	        if (!isRestore) {
	            // Needs at least one favourite: get(0) fails on an empty or null list. The first
	            // favourite is centred at zoom 13. On restore the camera is left as it was.
	            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(FavoritosActivity.ubicacionesFavoritos.get(0).getPosition(), 13));
	        }

	        mClusterManager = new ClusterManager<ItemMapa>(this, getMap());
	        // The cluster manager must receive camera idle events so it can regroup markers after
	        // zooming.
	        getMap().setOnCameraIdleListener(mClusterManager);
	        mClusterManager.getMarkerCollection().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	                // The marker snippet is the key passed to buscaFavorito. The result is kept in
	                // favoritoSeleccionado, and its nombre becomes the title.
	                @Override
	                public View getInfoWindow(Marker marker) {
	                	
	                		// Buscamos el favorito cliqueado
	                		favoritoSeleccionado = FavoritosActivity.buscaFavorito(marker.getSnippet());

	                        // Getting view from the layout file custom_info_window
	                        View v = LayoutInflater.from(MapaFavoritosFragment.this).inflate(R.layout.custom_info_window, null);
	                    	// Getting reference to the TextView to set the title
	                        TextView tvTitulo = (TextView) v.findViewById(R.id.txt_titulo);
	                    	// Getting reference to the TextView to set the description
	                        TextView tvDescripcion = (TextView) v.findViewById(R.id.txt_descripcion);

	                		// Titulo del marcador clicado
	                        String titulo = (marker.getTitle()!=null ? marker.getTitle() : "");
	                		// Poniendo el nombre del favorito como titulo
	                        tvTitulo.setText(favoritoSeleccionado.nombre);
	                		// Poniendo la descripcion del marcador clicado
			                String descripcion = "";
	                		// The description is always set to empty text, so only the favourite's
	                		// name is shown.
	                		tvDescripcion.setText(descripcion);

	                        // Returning the view containing InfoWindow contents
	                        return v;
	                }

	                @Override
	                public View getInfoContents(Marker marker) {
	                    // getInfoWindow always returns a view, so the map never uses this method.
	                    return null;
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
	 * Establece las ubicaciones de los favoritos como items en el mapa
	 * @throws JSONException
	 */
	private void readItems() throws JSONException {
		// Obtenemos la lista de ubicaciones
		List<ItemMapa> lista = FavoritosActivity.ubicacionesFavoritos;
		
		// A null list adds no markers, but startDemo has already called get(0) when not restoring.
		if (FavoritosActivity.ubicacionesFavoritos != null)
	        mClusterManager.addItems(FavoritosActivity.ubicacionesFavoritos);
      }
	
}
