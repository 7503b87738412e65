/*
 * Tests the options screen, reached by abreOpciones as CIU0001 through the main menu, the user
 * button and the card screen. Saved preferences set the switches. Turning notifications on stores
 * the FCM token in the server's citizen record, and turning them off makes an incoming push start
 * no screen. The location and biometric switches write their preferences, and choosing a language
 * saves it and schedules a restart while System.exit is intercepted. An eight-press hidden code
 * opens a dialog that writes the API and web base preferences and restarts.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.ciudadano;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.google.firebase.messaging.RemoteMessage;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

/** S10 options: notification, location and biometric switches, language, the hidden endpoint switch. */
@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
        // A fresh process's defaults.
        DatosGenerales.permisoNotificaciones = true;
        // Static fields outlive a test in the same JVM, so a switch turned off in one test would
        // otherwise carry into the next one.
        DatosGenerales.permisoLocalizacion = true;
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /** Logged in as CIU0001: main menu, user button, card screen, options. */
    private static OpcionesActivity abreOpciones() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        // Waits for private mode, so that the user button is pressed as a logged-in citizen.
        Host.espera(() -> MainActivity.modoPrivado);
        main.findViewById(R.id.btn_usuario).performClick();
        Host.abre(MiTarjetaActivity.class).findViewById(R.id.btn_opciones).performClick();
        return Host.abre(OpcionesActivity.class);
    }

    private static Switch interruptor(OpcionesActivity opciones, int id) {
        return opciones.findViewById(id);
    }

    @Test
    public void savedOptOutsHoldAfterAColdStartAndNotificationsSwitchBackOn() {
        // commit writes the opt-outs at once, so the options screen reads them when it opens.
        Host.prefs().edit().putBoolean("permisoNotificaciones", false).putBoolean("permisoLocalizacion", false).commit();
        OpcionesActivity opciones = abreOpciones();
        assertFalse(interruptor(opciones, R.id.sw_notificaciones).isChecked());
        assertFalse(interruptor(opciones, R.id.sw_localizacion).isChecked());

        interruptor(opciones, R.id.sw_notificaciones).performClick();
        assertTrue(Host.prefs().getBoolean("permisoNotificaciones", false));
        // Turning notifications back on saves the preference and, once the server's record for
        // CIU0001 has an idFcm, that value equals SplashActivity.fcmToken.
        Host.espera(() -> ciudadano("CIU0001").has("idFcm"));
        assertEquals(SplashActivity.fcmToken, ciudadano("CIU0001").get("idFcm").getAsString());
    }

    @Test
    public void notificationsSwitchedOffDropPushes() {
        OpcionesActivity opciones = abreOpciones();
        interruptor(opciones, R.id.sw_notificaciones).performClick();
        assertFalse(Host.prefs().getBoolean("permisoNotificaciones", true));

        // Drains the recorded starts, so any activity found afterwards can only come from the
        // push.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // Forget the screens the start opened.
        }
        Map<String, String> datos = new HashMap<>();
        datos.put("type", "notificacion");
        datos.put("id", "N1");
        datos.put("titulo", "Corte de agua");
        datos.put("texto", "Mañana de 8 a 10");
        // A "notificacion" push with notifications switched off starts no activity.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(datos, null));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void locationAndBiometricSwitchesSaveTheChoice() {
        // Biometrics are on, with a saved id and password, so the switch opens checked.
        Host.prefs().edit().putInt("verificacionBiometrica", 1)
                .putString("idCiudadanoBIO", "CIU0001").putString("passBIO", "Prueba123!").commit();
        OpcionesActivity opciones = abreOpciones();
        assertTrue(interruptor(opciones, R.id.sw_localizacion).isChecked());
        assertTrue(interruptor(opciones, R.id.sw_biometria).isChecked());

        interruptor(opciones, R.id.sw_localizacion).performClick();
        assertFalse(Host.prefs().getBoolean("permisoLocalizacion", true));
        // The location switch updates both the saved preference and the static DatosGenerales
        // field.
        assertFalse(DatosGenerales.permisoLocalizacion);

        interruptor(opciones, R.id.sw_biometria).performClick();
        // Turning biometrics off stores 0 and removes both saved credentials.
        assertEquals(0, Host.prefs().getInt("verificacionBiometrica", -1));
        assertFalse(Host.prefs().contains("idCiudadanoBIO"));
        assertFalse(Host.prefs().contains("passBIO"));
    }

    @Test
    public void chosenLanguageIsSavedAndTheAppRestarts() {
        OpcionesActivity opciones = abreOpciones();
        opciones.findViewById(R.id.txt_idioma).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.findViewById(R.id.btn_eng).performClick();

        // The restart ends the process (System.exit); the test's JVM stays.
        SecurityManager antes = System.getSecurityManager();
        // Allows every permission except exit: checkExit throws with the status, so System.exit
        // becomes an exception caught below, and the earlier manager is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialogo.findViewById(R.id.btn_aceptar).performClick();
        } catch (SecurityException salida) {
            // The process would end here.
        } finally {
            System.setSecurityManager(antes);
        }
        assertEquals("en", Host.prefs().getString("idiomaSeleccionado", ""));
        AlarmManager alarmas = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm whose PendingIntent wraps an intent to CargaInicialActivity.
        Intent reinicio = shadowOf(shadowOf(alarmas).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CargaInicialActivity.class.getName(), reinicio.getComponent().getClassName());
    }

    @Test
    public void hiddenCodeSwitchesTheEndpoint() {
        OpcionesActivity opciones = abreOpciones();
        // The eight presses that make up the hidden code.
        int[] codigo = {R.id.btn1, R.id.btn1, R.id.btn2, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn3, R.id.btn4};
        // A wrong last press opens nothing.
        for (int i = 0; i < codigo.length; i++) {
            // At index 7, btn3 is pressed instead of btn4, so the sequence fails only at its last
            // press.
            opciones.findViewById(i == 7 ? R.id.btn3 : codigo[i]).performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        for (int boton : codigo) {
            opciones.findViewById(boton).performClick();
        }
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialogo);
        // The btn_pre choice writes both staging URLs to the preferences and restarts at
        // CargaInicialActivity.
        dialogo.findViewById(R.id.btn_pre).performClick();
        assertEquals("https://api.staging.example/rest/api/", Host.prefs().getString("urlApi", ""));
        assertEquals("https://web.staging.example/app/", Host.prefs().getString("urlBase", ""));
        assertEquals(CargaInicialActivity.class.getName(), shadowOf(opciones).getNextStartedActivity().getComponent().getClassName());
    }
}
