// Stand-in for android-maps-utils' MarkerManager: routes the map's info windows to the collection that owns the marker.
package com.google.maps.android.collections;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerManager implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    private final GoogleMap map;
    private final Map<Marker, Collection> owners = new HashMap<Marker, Collection>();

    /**
     * Only info-window display and info-window clicks are routed here, while the library's manager
     * also routes marker clicks and drags to the owning collection.
     */
    public MarkerManager(GoogleMap map) {
        this.map = map;
        map.setInfoWindowAdapter(this);
        map.setOnInfoWindowClickListener(this);
    }

    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection != null && collection.infoWindowAdapter != null) {
            return collection.infoWindowAdapter.getInfoWindow(marker);
        }
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection != null && collection.infoWindowAdapter != null) {
            return collection.infoWindowAdapter.getInfoContents(marker);
        }
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection != null && collection.onInfoWindowClickListener != null) {
            collection.onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public class Collection {

        private final List<Marker> markers = new ArrayList<Marker>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;
        private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            owners.put(marker, this);
            return marker;
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
                owners.remove(marker);
            }
            markers.clear();
        }

        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }

        public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            onInfoWindowClickListener = listener;
        }
    }
}
