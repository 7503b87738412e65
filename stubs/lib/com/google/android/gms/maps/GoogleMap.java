// Stand-in for the Maps SDK's GoogleMap (play-services-maps): keeps camera and markers, lists the markers as buttons and shows their info windows.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final LinearLayout markerList;
    private final FrameLayout infoWindow;
    private final Map<Marker, View> markerViews = new HashMap<Marker, View>();
    private Marker infoWindowMarker;
    private LatLng cameraTarget;
    private float cameraZoom;
    private OnCameraIdleListener onCameraIdleListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    /**
     * The real map draws map tiles; this stub paints a flat colour and fills the view with a
     * scrolling list of marker buttons and a bottom panel for the info window.
     */
    GoogleMap(FrameLayout view) {
        context = view.getContext();
        view.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));

        markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(markerList);
        view.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        infoWindow = new FrameLayout(context);
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setVisibility(View.GONE);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
            }
        });
        view.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Keeps the new camera; the idle listener hears of it once the main thread is free.
     */
    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Each marker is a button named by its title; tapping it opens its info window.
     */
    public Marker addMarker(MarkerOptions options) {
        // Position plays no part here: the real map draws the marker at its position, while this
        // stub only adds a button to the list.
        final Marker marker = new Marker(this, options);
        Button button = new Button(context);
        button.setText(marker.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        markerList.addView(button);
        markerViews.put(marker, button);
        return marker;
    }

    /**
     * Called by Marker.showInfoWindow: the adapter's window, else its contents, else the title.
     */
    public void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // When the adapter gives no view, the real map's default window shows the title and the
        // snippet; this stub shows only the title.
        if (window == null) {
            TextView title = new TextView(context);
            title.setText(marker.getTitle());
            window = title;
        }
        infoWindowMarker = marker;
        infoWindow.removeAllViews();
        infoWindow.addView(window);
        infoWindow.setVisibility(View.VISIBLE);
    }

    /**
     * Called by Marker.remove.
     */
    public void removeMarker(Marker marker) {
        markerList.removeView(markerViews.remove(marker));
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindow.removeAllViews();
            infoWindow.setVisibility(View.GONE);
        }
    }
}
