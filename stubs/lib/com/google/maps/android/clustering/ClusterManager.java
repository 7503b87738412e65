// Stand-in for android-maps-utils' ClusterManager: puts one marker per item on the map, without grouping.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.collections.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    private final List<T> items = new ArrayList<T>();
    private final MarkerManager.Collection markers;

    public ClusterManager(Context context, GoogleMap map) {
        markers = new MarkerManager(map).newCollection();
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
        cluster();
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /**
     * Each item gets its own marker with no grouping, unlike the library, which merges nearby
     * items into cluster markers.
     */
    private void cluster() {
        markers.clear();
        for (T item : items) {
            markers.addMarker(new MarkerOptions().position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet()));
        }
    }
}
