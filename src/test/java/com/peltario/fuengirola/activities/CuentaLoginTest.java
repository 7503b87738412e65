/*
 * Drives the login screen end to end under Robolectric. Each test boots the app through Host, goes
 * from the guest menu to LoginActivity, types credentials and checks what ends up in
 * SplashActivity.ciudadano, MainActivity.modoPrivado, the shared preferences and the token in
 * DatosGenerales. Host.arranca before each test and Host.para after it bracket every run. The
 * plain-login tests call sinBiometria before entra so that no biometric offer interrupts the
 * login. Several tests then reopen SplashActivity and MainActivity, or start a new process, to
 * show which saved values a later start relies on.
 */
package com.peltario.fuengirola.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;

import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuentaLoginTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /** A phone with no fingerprint reader, so a login goes straight on. */
    private static void sinBiometria() {
        // The shadowed system BiometricManager is told it cannot authenticate, so the app sees no
        // usable biometrics; the biometric test below skips this call and gets the enrolment offer
        // instead.
        ShadowBiometricManager bm = Shadow.extract(Host.app().getSystemService(BiometricManager.class));
        bm.setCanAuthenticate(false);
    }

    /** From the guest main menu to the login screen, then the credentials typed and Entrar pressed. */
    private static LoginActivity entra(String usuario, String pass) {
        // The app starts as guest and the user button is tapped; Host.abre is then used to get the
        // LoginActivity instance that the tap led to.
        Host.arrancaApp().findViewById(R.id.btn_usuario).performClick();
        LoginActivity login = Host.abre(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(usuario);
        ((EditText) login.findViewById(R.id.et_pass)).setText(pass);
        // Only presses Entrar and does not wait for the answer, so each caller waits on its own
        // condition: a toast, a saved preference or a dialog.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginReachesThePrivateMenuAndTheNextStartLogsInFromTheSavedCredentials() {
        sinBiometria();
        // The id is typed in lower case, while the assertions expect CIU0002 back from the loaded
        // citizen.
        entra("ciu0002", "Clave456$");
        // After the login, SplashActivity and then MainActivity are opened in turn before the test
        // waits for private mode.
        Host.abre(SplashActivity.class);
        Host.abre(MainActivity.class);
        Host.espera(() -> MainActivity.modoPrivado);
        assertEquals("CIU0002", SplashActivity.ciudadano.getIdCiudadano());

        // procesoNuevo followed by arrancaApp is a cold start with nothing typed, so reaching
        // private mode here depends on what the first login left saved.
        Host.procesoNuevo();
        Host.arrancaApp();
        Host.espera(() -> MainActivity.modoPrivado);
        assertEquals("CIU0002", SplashActivity.ciudadano.getIdCiudadano());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        sinBiometria();
        // The password differs from the correct one used elsewhere in this class by its last
        // character; the refusal must leave both the token and the saved idCiudadano empty.
        entra("CIU0002", "Clave456");
        Host.espera(() -> Host.app().getString(R.string.el_login_no_es_correcto).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", DatosGenerales.getTokenCiudadano());
        assertEquals("", Host.prefs().getString("idCiudadano", ""));
    }

    @Test
    public void aLoginWhoseCitizenCannotBeLoadedIsNotKeptForTheNextStart() {
        sinBiometria();
        entra("CIU0002", "Clave456$");
        // Once the login has stored idCiudadano, Host.para (the same call tearDown makes) is
        // called before SplashActivity is reopened, so the splash's attempt to load the citizen
        // ends in error_generico and every saved piece must be cleared.
        Host.espera(() -> !Host.prefs().getString("idCiudadano", "").isEmpty());
        Host.para();
        Host.abre(SplashActivity.class);
        Host.espera(() -> Host.app().getString(R.string.error_generico).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Host.prefs().getString("idCiudadano", ""));
        assertEquals("", Host.prefs().getString("pass", ""));
        assertEquals("", DatosGenerales.getTokenCiudadano());
        assertNull(SplashActivity.ciudadano);
    }

    @Test
    public void biometricLogInAfterEnrollingAtLogin() {
        // sinBiometria is not called here, so the app offers biometric enrolment once the login
        // succeeds.
        entra("CIU0002", "Clave456$");
        // The app offers biometric log-in; accepting puts the device's prompt up.
        Host.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.espera(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // This successful authentication is what the idCiudadanoBIO preference is checked against
        // below, after the splash and the main menu have run.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Host.abre(SplashActivity.class);
        Host.abre(MainActivity.class).findViewById(R.id.btn_usuario).performClick();
        assertEquals("CIU0002", Host.prefs().getString("idCiudadanoBIO", ""));

        // Log out, back to the login screen: it asks for the finger and logs in.
        Host.abre(MiTarjetaActivity.class).findViewById(R.id.btn_cerrar_sesion).performClick();
        // After logout, modoPrivado is false, yet LoginActivity still raises the biometric prompt
        // on its own; that relies on the enrolment done above.
        Host.abre(MainActivity.class).findViewById(R.id.btn_usuario).performClick();
        assertFalse(MainActivity.modoPrivado);
        Host.abre(LoginActivity.class);
        Host.espera(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Host.abre(SplashActivity.class);
        Host.abre(MainActivity.class);
        Host.espera(() -> MainActivity.modoPrivado);
        assertEquals("CIU0002", SplashActivity.ciudadano.getIdCiudadano());
    }

    @Test
    public void forgotPasswordOpensTheRecoveryPage() {
        Host.arrancaApp().findViewById(R.id.btn_usuario).performClick();
        Host.abre(LoginActivity.class).findViewById(R.id.btn_recordar_pass).performClick();
        // The recovery tap may start other activities before the browser one, so the loop drains
        // the started-activity queue until it reaches an ACTION_VIEW intent.
        Intent i = shadowOf(Host.app()).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(i.getAction())) {
            i = shadowOf(Host.app()).getNextStartedActivity();
        }
        // The expected page is built from the test server's web base, so it follows whatever
        // Host.server serves.
        assertEquals(Host.server.webBase() + "user/olvidaPassword.htm", i.getDataString());
    }
}
