/*
 * Holds static network state: two shared status fields and a check of the active network.
 */
package com.peltario.fuengirola.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state shared with ConnectionService.
 */
public class ConnectionHelper {

    public static long lastNoConnectionTs = -1;
    public static boolean isOnline;

    public static boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise a network that is still connecting
        // counts the same as a connected one.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
