/*
 * Tests the logged-in account screens reached from the card screen: personal data with its photo,
 * the password change, and deleting the account from two places. Each test logs in from the start
 * through Host.arrancaComo, and the helpers miTarjeta and misDatos walk from the main menu to
 * MiTarjetaActivity and on to DatosPersonalesActivity. confirma accepts the latest AlertDialog and
 * idles the main looper, so the work posted by the click runs before the test goes on. Server
 * state is read back through Pantalla.ciudadano.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.ciudadano;
import static com.peltario.fuengirola.Pantalla.escribe;
import static com.peltario.fuengirola.Pantalla.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatosPersonalesTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /** Logged in from the start, the user button opens the card screen. */
    private static MiTarjetaActivity miTarjeta(String id, String pass) {
        Host.arrancaComo(id, pass).findViewById(R.id.btn_usuario).performClick();
        return Host.abre(MiTarjetaActivity.class);
    }

    private static DatosPersonalesActivity misDatos() {
        miTarjeta("CIU0001", "Prueba123!").findViewById(R.id.btn_mis_datos).performClick();
        return Host.abre(DatosPersonalesActivity.class);
    }

    private static void confirma() {
        Host.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void esperaToast(String mensaje) {
        Host.espera(() -> mensaje.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void personalDataShowsTheCitizenAndTakesANewPhoto() {
        DatosPersonalesActivity datos = misDatos();
        assertEquals("Lucía", texto(datos, R.id.txt_nombre));
        assertEquals("12345678Z", texto(datos, R.id.txt_documento_t));
        assertEquals("TC0001", texto(datos, R.id.txt_id_tarjeta_t));
        // The photo arrives after the screen opens, so the test waits for it before touching the
        // edit button.
        Host.espera(() -> !Funciones.stringNullOrEmpty(SplashActivity.ciudadano.getFoto()));

        assertEquals(View.VISIBLE, datos.findViewById(R.id.btn_editar_imagen).getVisibility());
        // Photo editing is a chain: a confirmation dialog, then a permission request, which
        // Robolectric does not answer by itself. The test therefore grants CAMERA and
        // WRITE_EXTERNAL_STORAGE and calls onRequestPermissionsResult by hand, then answers the
        // camera intent with a 160x120 bitmap in the data extra.
        datos.findViewById(R.id.btn_editar_imagen).performClick();
        confirma();
        ShadowActivity sDatos = shadowOf(datos);
        ShadowActivity.PermissionsRequest pide = sDatos.getLastRequestedPermission();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        datos.onRequestPermissionsResult(pide.requestCode, pide.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camara = sDatos.getNextStartedActivityForResult().intent;
        sDatos.receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        // Success is judged on the server: the citizen's foto field must move off its initial file
        // name.
        Host.espera(() -> !"foto_ciu0001.jpg".equals(ciudadano("CIU0001").get("foto").getAsString()));
        // The screen opens again to show the new photo.
        Host.abre(DatosPersonalesActivity.class);
    }

    @Test
    public void changingThePasswordRefusesAWrongOldOneAndTheNextStartLogsInWithTheNewOne() {
        misDatos().findViewById(R.id.btn_cambiar_pass).performClick();
        ModificarPassActivity cambio = Host.abre(ModificarPassActivity.class);
        // The old password differs from the real one in its last character, so it must be refused
        // and the stored password left unchanged.
        escribe(cambio, R.id.et_pass_vieja, "Prueba123?");
        escribe(cambio, R.id.etContrasenyaRegistro, "Nueva456!");
        escribe(cambio, R.id.etRepetirContrasenyaRegistro, "Nueva456!");
        cambio.findViewById(R.id.btRegistroSolicitar).performClick();
        esperaToast(Host.app().getString(R.string.caontrasena_no_correcta));
        assertEquals("Prueba123!", ciudadano("CIU0001").get("password").getAsString());

        // Only the old password is retyped; the new password and its repeat are still in their
        // fields from the first attempt.
        escribe(cambio, R.id.et_pass_vieja, "Prueba123!");
        cambio.findViewById(R.id.btRegistroSolicitar).performClick();
        esperaToast(Host.app().getString(R.string.operacion_exito));
        assertEquals("Nueva456!", ciudadano("CIU0001").get("password").getAsString());
        // The new password also lands in the saved preferences, and the cold start below reaches
        // private mode using it.
        assertEquals("Nueva456!", Host.prefs().getString("pass", ""));

        Host.procesoNuevo();
        Host.arrancaApp();
        Host.espera(() -> MainActivity.modoPrivado);
    }

    @Test
    public void deletingTheAccountFromPersonalDataEndsTheSession() {
        // Deletion must end the session both on the server, where the citizen is gone, and
        // locally, where idCiudadano is cleared and MainActivity is out of private mode.
        misDatos().findViewById(R.id.btn_borrar_datos).performClick();
        confirma();
        Host.abre(MainActivity.class);
        assertFalse(MainActivity.modoPrivado);
        assertNull(ciudadano("CIU0001"));
        assertEquals("", Host.prefs().getString("idCiudadano", ""));
    }

    @Test
    public void deletingTheAccountFromOptionsEndsTheSession() {
        // Same outcome as the personal-data path, reached through OpcionesActivity and using the
        // second citizen.
        miTarjeta("CIU0002", "Clave456$").findViewById(R.id.btn_opciones).performClick();
        Host.abre(OpcionesActivity.class).findViewById(R.id.btn_dar_de_baja).performClick();
        confirma();
        Host.abre(MainActivity.class);
        assertFalse(MainActivity.modoPrivado);
        assertNull(ciudadano("CIU0002"));
        assertEquals("", Host.prefs().getString("idCiudadano", ""));
    }
}
