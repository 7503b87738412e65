package com.peltario.fuengirola.funciones;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Gets one location fix and hands it to onLocationReceived, or null when there is none. The
 * caller must already hold the location permission.
 */
public abstract class LocationFunctions {

    public LocationFunctions() {
    }

    public abstract void onLocationReceived(Location location);

    @SuppressLint("MissingPermission")
    public void getLocation(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // The newest last known fix of the enabled providers is used when there is one.
        Location ultima = null;
        for (String proveedor : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(proveedor);
            if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
                ultima = location;
            }
        }
        if (ultima != null) {
            onLocationReceived(ultima);
            return;
        }

        String proveedor = locationManager.getBestProvider(new Criteria(), true);
        if (proveedor == null) {
            onLocationReceived(null);
            return;
        }
        // The caller runs on a thread without a looper, so the update is delivered on the main one.
        locationManager.requestSingleUpdate(proveedor, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationReceived(location);
            }
        }, Looper.getMainLooper());
    }
}
