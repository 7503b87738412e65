/*
 * Background service that listens for connectivity-change broadcasts and mirrors the state into
 * ConnectionHelper.isOnline and VariablesGlobales.DatosGenerales.estadoConexion, telling the app
 * through BaseActivity.doSendBroadcastConexion. A loss is reported only when the previous state
 * was online and more than a second has passed since the last loss handled. Every connected event
 * is reported. START_STICKY asks the system to restart the service after it is killed.
 */
package com.peltario.fuengirola.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.activities.BaseActivity;

public class ConnectionService extends Service {
    static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    NotificationManager manager;
    BroadcastReceiver receiver;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);

        // A new start replaces the receiver of the previous one, so each change is sent once.
        if (receiver != null) this.unregisterReceiver(receiver);
        this.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (CONNECTIVITY_CHANGE_ACTION.equals(intent.getAction())) {
                    if (!ConnectionHelper.isConnectedOrConnecting(context)) {
                        if (context != null) {
                            // A lastNoConnectionTs of -1 means no loss has been handled yet.
                            // Otherwise, events within 1000 ms of the last one are ignored; for
                            // example, a second loss 400 ms later is dropped.
                            if (ConnectionHelper.lastNoConnectionTs == -1 || System.currentTimeMillis() - ConnectionHelper.lastNoConnectionTs > 1000) {
                                ConnectionHelper.lastNoConnectionTs = System.currentTimeMillis();
                                if (ConnectionHelper.isOnline) {
                                    ConnectionHelper.isOnline = false;
                                    VariablesGlobales.DatosGenerales.estadoConexion = false;
                                    BaseActivity.doSendBroadcastConexion(getBaseContext(), false);
                                    Log.i("estadoConexion", "Connection lost");
                                }
                            }
                        }
                    } else {
                        // Unlike a loss, a connection is broadcast on every matching event, even
                        // when already online.
                        VariablesGlobales.DatosGenerales.estadoConexion = true;
                        BaseActivity.doSendBroadcastConexion(getBaseContext(), true);
                        Log.i("estadoConexion", "Connected");
                        ConnectionHelper.isOnline = true;
                    }
                }
            }
        }, intentFilter);

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onStartCommand has to be unregistered here so it does not
        // outlive the service.
        if (receiver != null) this.unregisterReceiver(receiver);
        Log.i("estadoConexion", "Service Destroyed");
    }
}
