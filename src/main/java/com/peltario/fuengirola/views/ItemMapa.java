/*
 * Immutable marker data for the Maps clustering utility, which groups items by getPosition and can
 * show the title and snippet.
 */
package com.peltario.fuengirola.views;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One map marker: its position, title and snippet.
 */
public class ItemMapa implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;

    public ItemMapa(double lat, double lng, String title, String snippet) {
        // The position is built once here from the two coordinates, and the getters return the
        // stored values.
        this.position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
