/*
 * Applies the app's chosen language before each screen is created. While a screen is resumed, it
 * also turns in-app alert broadcasts into system notifications. Static helpers send the alert and
 * connection broadcasts through LocalBroadcastManager, so those broadcasts stay inside the app
 * process.
 */
package com.peltario.fuengirola.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private static final String EVENT_CONEXION = "EVENT_CONEXION";
    private static final String EVENT_MENSAJE = "EVENT_MENSAJE";
    private static final String EVENT_ALERT = "EVENT_ALERT";
    private BroadcastReceiver mConexionReceiver = null;
    private BroadcastReceiver mMensajeReceiver = null;
    private BroadcastReceiver mAlertReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate, so the resources the activity loads afterwards
        // use the chosen language.
        fixupLocale(this, new Locale(VariablesGlobales.DatosGenerales.idiomaSeleccionado));
        super.onCreate(savedInstanceState);

        // Built once here, registered in onResume and unregistered in onPause, so only the resumed
        // activity shows alerts.
        mAlertReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String title = intent.getStringExtra("title");
                String body = intent.getStringExtra("body");
                Funciones.showNotification(BaseActivity.this, title, body, R.drawable.ic_notificaciones);
            }
        };
    }

    /**
     * Acts only when the first configured locale differs from the requested one. It then sets the
     * JVM default locale and updates the Resources configuration, so a device in English with
     * idiomaSeleccionado "es" switches to Spanish.
     */
    static void fixupLocale(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();

        if (!getLocale(configuration).equals(locale)) {
            Locale.setDefault(locale);
            final Configuration newConfiguration = new Configuration(configuration);
            newConfiguration.setLocale(locale);
            resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
        }
    }

    private static Locale getLocale(Configuration configuration) {
        // Takes the first, primary locale of the configuration's list; getLocales needs API level
        // 24 or later.
        return configuration.getLocales().get(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter al = new IntentFilter(EVENT_ALERT);

        // Evita registrar el mismo receptor varias veces en cada onResume
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlertReceiver, al);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the receiver unregistered on pause, alerts sent while no BaseActivity is resumed
        // reach no receiver and are dropped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertReceiver);
    }

    public static void doSendBroadcastConexion(Context context, boolean p_conectado) {
        // Carries the connection state as a boolean under the key "conectado".
        Intent j = new Intent(EVENT_CONEXION);
        j.putExtra("conectado", p_conectado);
        LocalBroadcastManager.getInstance(context).sendBroadcast(j);
    }

    public static void doSendBroadcast(Context context, String title, String body) {
        // Any resumed subclass receives this intent and shows its title and body through
        // Funciones.showNotification.
        Intent j = new Intent(EVENT_ALERT);
        j.putExtra("title", title);
        j.putExtra("body", body);
        LocalBroadcastManager.getInstance(context).sendBroadcast(j);
    }
}
