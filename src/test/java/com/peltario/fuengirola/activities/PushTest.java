/*
 * Robolectric tests for push messages, device registration and the connection service. Messages
 * are delivered by recibe, which sets up MyFirebaseMessagingService and calls onMessageReceived
 * directly. The tests then look at the AlertWindowActivity dialog, the NotificationManager shadow
 * or DatosGenerales. Which screen is in front is set by hand with pausaPantallas and
 * callActivityOnResume, since the generic-message test checks that only a resumed screen posts.
 * Each test starts with no pending notification and with notification permission on, and ends by
 * pausing every resumed screen before Host.para.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.ciudadano;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.services.ConnectionService;
import com.peltario.fuengirola.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** S12 push messages and device registration; S14 the connection watch. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
        // A fresh process: no pending notification.
        DatosGenerales.setBUNDLE_NOTIFICACION(null);
        // Notification permission is forced on, so tests that expect a posted notification do not
        // depend on a permission request.
        DatosGenerales.permisoNotificaciones = true;
    }

    @After
    public void tearDown() {
        // The process ends; the broadcast manager holding the screens' receivers is static here.
        pausaPantallas();
        Host.para();
    }

    /** Pauses every resumed screen, as when the phone locks. */
    private static void pausaPantallas() {
        // Takes the screens the lifecycle monitor reports as RESUMED and calls onPause on each
        // through the instrumentation, without stopping or finishing them.
        for (Activity pantalla : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(pantalla);
        }
    }

    private static void recibe(Map<String, String> datos, RemoteMessage.Notification notificacion) {
        // A new service instance is set up for every message, so no instance carries state from
        // one message to the next.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(datos, notificacion));
    }

    private static Map<String, String> aviso(String titulo, String texto) {
        Map<String, String> datos = new HashMap<>();
        datos.put("type", "notificacion");
        // Every aviso uses the same id, N1; only the title and text vary.
        datos.put("id", "N1");
        datos.put("titulo", titulo);
        datos.put("texto", texto);
        return datos;
    }

    private static AlertDialog dialogo() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test if no alert dialog has been shown yet.
        assertNotNull(dialogo);
        return dialogo;
    }

    private static NotificationManager notificaciones() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushWhileLoggedInOpensTheAlert() {
        Host.arrancaComo("CIU0001", "Prueba123!");
        Host.espera(() -> MainActivity.modoPrivado);

        recibe(aviso("Corte de agua", "Mañana de 8 a 10"), null);
        AlertWindowActivity alerta = Host.abre(AlertWindowActivity.class);
        AlertDialog dialogo = dialogo();
        // The dialog's message is the payload's "texto" value; the title is not checked.
        assertEquals("Mañana de 8 a 10", shadowOf(dialogo).getMessage().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.espera(alerta::isFinishing);
        // Accepting the dialog finishes the window and clears the pending notification bundle that
        // setUp reset.
        assertNull(DatosGenerales.getBUNDLE_NOTIFICACION());
    }

    @Test
    public void pushBeforeTheStartIsShownByTheMainMenu() {
        // The message arrives before any screen exists. The main menu opened by arrancaApp is what
        // shows it afterwards.
        recibe(aviso("Feria", "Programa de fiestas"), null);
        Host.arrancaApp();
        Host.abre(AlertWindowActivity.class);
        assertEquals("Programa de fiestas", shadowOf(dialogo()).getMessage().toString());
    }

    @Test
    public void tappedNotificationAtAColdStartIsShown() {
        Intent lanzador = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        lanzador.putExtra("type", "notificacion");
        lanzador.putExtra("id", "N2");
        lanzador.putExtra("titulo", "Tráfico");
        lanzador.putExtra("texto", "Calle Mayor cortada");
        // The launcher intent carries the same keys a data message uses, as extras, and goes to
        // CargaInicialActivity as a tapped notification would.
        Host.inicia(CargaInicialActivity.class, lanzador);
        // The window the launcher opens at once leaves no blank screen over the start.
        assertTrue(Host.abre(AlertWindowActivity.class).isFinishing());
        // Once the main menu is reached, a new alert window shows the message from the launcher's
        // extras.
        Host.abre(MainActivity.class);
        Host.abre(AlertWindowActivity.class);
        assertEquals("Calle Mayor cortada", shadowOf(dialogo()).getMessage().toString());
    }

    @Test
    public void genericPushIsPostedByTheResumedScreenOnly() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        Host.espera(() -> MainActivity.modoPrivado);
        Map<String, String> datos = new HashMap<>();
        // Only the type key is set; the visible title of a generic push comes from the
        // notification part.
        datos.put("type", "notificacionGenerica");
        // As on a phone, the main menu is the one screen in front: the start's earlier screens pause.
        pausaPantallas();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // This message has no notification part and posts nothing. Two messages are sent, but one
        // notification is expected.
        recibe(datos, null);
        recibe(datos, new RemoteMessage.Notification("Aviso", "Pleno municipal"));
        Host.espera(() -> shadowOf(notificaciones()).size() == 1);
        // The posted title is the title of the notification part.
        assertEquals("Aviso", shadowOf(shadowOf(notificaciones()).getAllNotifications().get(0)).getContentTitle());

        // The main menu pauses: no screen posts the next one.
        notificaciones().cancelAll();
        pausaPantallas();
        recibe(datos, new RemoteMessage.Notification("Aviso", "Pleno municipal"));
        // Runs the main looper dry, so anything the message queued has run before the zero is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notificaciones()).size());
        // The main menu comes back to the front and posts the next one.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        recibe(datos, new RemoteMessage.Notification("Aviso", "Pleno municipal"));
        Host.espera(() -> shadowOf(notificaciones()).size() == 1);
    }

    @Test
    public void startRegistersTheDeviceAndItsPushId() {
        // The phone's id, readable as after the login screen's permission request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed ANDROID_ID is stored in secure settings before the start, so the value the app
        // can read is known to the test.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Host.arrancaComo("CIU0001", "Prueba123!");
        // The condition requires both fields on the server's record of CIU0001 before they are
        // read.
        Host.espera(() -> ciudadano("CIU0001").has("dispositivos") && ciudadano("CIU0001").has("idFcm"));
        JsonObject c = ciudadano("CIU0001");
        // The push id is stored twice, on the citizen and in its first device entry, and both
        // copies equal SplashActivity.fcmToken.
        assertEquals(SplashActivity.fcmToken, c.get("idFcm").getAsString());
        assertEquals(SplashActivity.fcmToken, c.getAsJsonArray("dispositivos").get(0).getAsJsonObject().get("idFcm").getAsString());
    }

    @Test
    public void connectionWatchStartsWithTheLauncherAndBroadcastsChanges() {
        // A process started in the background (a push) starts no service.
        assertNull(shadowOf(Host.app()).getNextStartedService());
        Host.arrancaApp();
        Intent servicio = shadowOf(Host.app()).getNextStartedService();
        // After arrancaApp, the first started service is ConnectionService.
        assertEquals(ConnectionService.class.getName(), servicio.getComponent().getClassName());
        // Started again, as when the launcher opens once more: still one notice per change.
        ServiceController<ConnectionService> vigilancia = Robolectric.buildService(ConnectionService.class, servicio).create().startCommand(0, 1).startCommand(0, 2);

        // Collects the "conectado" extra of each EVENT_CONEXION local broadcast. A notice without
        // the extra counts as true.
        List<Boolean> avisos = new ArrayList<>();
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent.getBooleanExtra("conectado", true));
            }
        }, new IntentFilter("EVENT_CONEXION"));

        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first broadcast uses the shadow's default active network, which the first notice
        // reports as connected.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.espera(() -> avisos.size() == 1);
        // A disconnected Wi-Fi network is made active before the second broadcast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.espera(() -> avisos.size() == 2);
        assertEquals(true, avisos.get(0));
        assertEquals(false, avisos.get(1));
        // The service also writes the state to DatosGenerales.estadoConexion.
        assertFalse(DatosGenerales.estadoConexion);

        // Once the service is destroyed, a reconnect broadcast must add no notice, so the count
        // stays at two.
        vigilancia.destroy();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Drains the main looper, so a late notice would be counted before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(2, avisos.size());
    }
}
