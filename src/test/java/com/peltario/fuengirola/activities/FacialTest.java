/*
 * Exercises face verification without running the capture SDK's activities for real. The requests
 * FacephiActivity makes for DocumentCaptureActivity, SelfieCaptureActivity and
 * ComprobacionOtpActivity are caught with pedida and answered with devuelve, which hands a result
 * back the way Android would. The gate AutenticacionFacephiActivity is checked for passing the
 * target screen's extras on, and the removal path for clearing the citizen's flag. The SMS code
 * screen's own test covers a wrong code, the resend countdown and a successful result. Server
 * effects are read from Host.server (codigoSms, operacionesFaciales) and from Pantalla.ciudadano.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.ciudadano;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.facephi.sdk.DocumentCaptureActivity;
import com.facephi.sdk.SelfieCaptureActivity;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.adapters.BotonesAdapter;
import com.peltario.fuengirola.webservices.modelos.Seccion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Face verification (enrolment, gate, removal) and the SMS code screen; the SDK's licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class FacialTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    @Test
    public void enrolmentGoesFromThePicksThroughTheSmsCodeToTheCancelledCapture() {
        Host.arrancaComo("CIU0001", "Prueba123!");
        // Host.inicia starts the screen directly with an explicit intent rather than through the
        // menus; the country field gets its adapter only later, hence the wait.
        FacephiActivity facephi = Host.inicia(FacephiActivity.class, new Intent(Host.app(), FacephiActivity.class));
        AutoCompleteTextView pais = facephi.findViewById(R.id.et_pais);
        Host.espera(() -> pais.getAdapter() != null);
        // Pressing continue with both pickers empty only shows the fill-all-fields toast.
        facephi.findViewById(R.id.btn_continuar).performClick();
        assertEquals(facephi.getString(R.string.rellena_todos_los_campos), ShadowToast.getTextOfLatestToast());

        // Position 0 in the country list and position 1 in the document type give ES and PASSPORT,
        // as the capture intent's extras assert below.
        elige(pais, 0);
        elige(facephi.findViewById(R.id.et_tipo_documento), 1);
        facephi.findViewById(R.id.btn_continuar).performClick();

        // CIU0001's mobile is not verified yet, so the SMS code comes first.
        Intent sms = pedida(facephi, ComprobacionOtpActivity.class);
        ComprobacionOtpActivity otp = Host.inicia(ComprobacionOtpActivity.class, sms);
        assertEquals("600111222", ((EditText) otp.findViewById(R.id.et_telefono)).getText().toString());
        otp.findViewById(R.id.btn_continuar).performClick();
        // Pressing continue makes the server create a code, which the test reads straight from
        // Host.server.codigoSms.
        Host.espera(() -> Host.server.codigoSms("CIU0001") != null);
        ((EditText) otp.findViewById(R.id.et_codigo)).setText(Host.server.codigoSms("CIU0001"));
        otp.findViewById(R.id.btn_validar).performClick();
        // The OTP screen must finish first, so that its result code and data are set before
        // devuelve reads them.
        Host.espera(otp::isFinishing);
        devuelve(facephi, sms, otp);

        Intent captura = pedida(facephi, DocumentCaptureActivity.class);
        assertEquals("ES", captura.getStringExtra(DocumentCaptureActivity.EXTRA_COUNTRY));
        assertEquals("PASSPORT", captura.getStringExtra(DocumentCaptureActivity.EXTRA_DOCUMENT_TYPE));
        // The capture screen is started and its result is handed back without any result having
        // been set; FacephiActivity treats this as a cancellation, so the first facial operation
        // turns CANCELADA SelphID and an error dialog shows.
        devuelve(facephi, captura, Host.inicia(DocumentCaptureActivity.class, captura));
        Host.espera(() -> Host.server.lista("operacionesFaciales").get(0).getAsJsonObject().get("estado").getAsString().equals("CANCELADA SelphID"));
        assertEquals("Se ha producido un error en la validación.", mensaje(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void captureResultsEnrolTheCitizenAndAnUnreadSelfieIsRetried() {
        Host.arrancaComo("CIU0001", "Prueba123!");
        FacephiActivity facephi = Host.inicia(FacephiActivity.class, new Intent(Host.app(), FacephiActivity.class));
        AutoCompleteTextView pais = facephi.findViewById(R.id.et_pais);
        Host.espera(() -> pais.getAdapter() != null);
        elige(pais, 0);
        // Document type 0 here, unlike the first test.
        elige(facephi.findViewById(R.id.et_tipo_documento), 0);

        // launchSelphID is called directly, skipping the continue button and the SMS step, to
        // reach the document capture request.
        facephi.launchSelphID();
        // A full document result: OCR token, front and back images, and a matching-sides score of
        // 0.93.
        devuelve(facephi, pedida(facephi, DocumentCaptureActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra(DocumentCaptureActivity.EXTRA_TOKEN_OCR, "ocr-1")
                .putExtra(DocumentCaptureActivity.EXTRA_FRONT_IMAGE, "anverso")
                .putExtra(DocumentCaptureActivity.EXTRA_BACK_IMAGE, "reverso")
                .putExtra(DocumentCaptureActivity.EXTRA_MATCHING_SIDES_SCORE, 0.93f));
        // validarDocumento "0" goes on to the selfie; a selfie without a template gets "3303" and a retry.
        devuelve(facephi, pedida(facephi, SelfieCaptureActivity.class), Activity.RESULT_OK, new Intent().putExtra(SelfieCaptureActivity.EXTRA_BEST_IMAGE, "cara"));
        Host.espera(() -> "No se ha podido comprobar la imagen, vuelva a intentarlo".equals(mensaje(ShadowAlertDialog.getLatestAlertDialog())));
        // The positive button on the retry dialog makes FacephiActivity ask for a second selfie
        // capture, which the next pedida picks up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // This time the selfie carries a template and a face token, which completes enrolment; the
        // flag is then checked both on the in-memory citizen and on the server.
        devuelve(facephi, pedida(facephi, SelfieCaptureActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra(SelfieCaptureActivity.EXTRA_BEST_IMAGE, "cara")
                .putExtra(SelfieCaptureActivity.EXTRA_TEMPLATE, "plantilla")
                .putExtra(SelfieCaptureActivity.EXTRA_TOKEN_FACE_IMAGE, "token-cara"));
        Host.abre(FacephiCompletadoActivity.class);
        assertTrue(SplashActivity.ciudadano.getRegistradoFacephi());
        assertTrue(ciudadano("CIU0001").get("biometricOnboardingCompleted").getAsBoolean());
    }

    @Test
    public void gateHandsTheTargetTheExtrasItWasGivenWithTheirTypes() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        RecyclerView recycler = main.findViewById(R.id.recycler_botones);
        Host.espera(() -> recycler.getAdapter() != null);
        // The real section list from the main menu's adapter is used, and requiereVerificado is
        // set by hand so that logicaBotones sends each section through
        // AutenticacionFacephiActivity before its target.
        BotonesAdapter botones = (BotonesAdapter) recycler.getAdapter();

        Seccion turismo = seccion(botones, "Turismo");
        turismo.requiereVerificado = true;
        botones.logicaBotones(turismo);
        Host.abre(AutenticacionFacephiActivity.class);
        Intent contenidos = Host.abre(ContenidosActivity.class).getIntent();
        // getIntExtra falls back to -1 when the extra is missing or not an int, so this assert
        // also shows that the gate forwarded seccionId with its int type intact.
        assertEquals(turismo.seccionId, contenidos.getIntExtra("seccionId", -1));
        assertEquals("Turismo", contenidos.getStringExtra("tituloContenidos"));

        Seccion compra = seccion(botones, "Compra de bonos");
        compra.requiereVerificado = true;
        botones.logicaBotones(compra);
        Host.abre(AutenticacionFacephiActivity.class);
        // For the purchase section, the forwarded extra is the string idAmbito, with the value
        // DEP, on VentaActivity.
        assertEquals("DEP", Host.abre(VentaActivity.class).getIntent().getStringExtra("idAmbito"));
    }

    @Test
    public void removalThroughTheGateClearsTheFlag() {
        Host.arrancaComo("CIU0001", "Prueba123!");
        // The flag is set only on the in-memory citizen, so the removal path starts from a citizen
        // marked as enrolled.
        SplashActivity.ciudadano.setRegistradoFacephi(true);
        FacephiCompletadoActivity completado = Host.inicia(FacephiCompletadoActivity.class, new Intent(Host.app(), FacephiCompletadoActivity.class));
        completado.findViewById(R.id.btn_baja).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Host.abre(AutenticacionFacephiActivity.class);
        // After the confirmation, opening the gate leads to the flag being cleared; that happens
        // asynchronously, so the test waits before checking the toast.
        Host.espera(() -> !SplashActivity.ciudadano.getRegistradoFacephi());
        assertEquals("Verificación facial desactivada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCodeScreenKeepsAWrongCodeOpenResendsAndAcceptsTheRightOne() {
        Host.arrancaComo("CIU0001", "Prueba123!");
        // Started directly with the extras the screen reads: entity id, mobile number, operation
        // id, and a flag saying the mobile is already verified.
        ComprobacionOtpActivity otp = Host.inicia(ComprobacionOtpActivity.class, new Intent(Host.app(), ComprobacionOtpActivity.class)
                .putExtra("idEntidad", "CIU0001").putExtra("numeroMovil", "600111222")
                .putExtra("operationId", "op-1").putExtra("movilVerificado", true));
        // Here a code is sent as soon as the screen starts, with no continue press.
        Host.espera(() -> Host.server.codigoSms("CIU0001") != null);
        EditText codigo = otp.findViewById(R.id.et_codigo);

        // Picks a code that cannot match the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        codigo.setText(Host.server.codigoSms("CIU0001").equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_validar).performClick();
        // A wrong code keeps the screen open and reports the attempts left, two after this first
        // failure.
        Host.espera(() -> "Código incorrecto, le quedan 2 intentos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(otp.isFinishing());

        // The resend link opens again after its 30 s countdown.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // The toast count is taken before the click, so the wait can spot the new toast even if
        // its text matches an earlier one.
        int enviados = ShadowToast.shownToastCount();
        otp.findViewById(R.id.txt_nuevo_codigo).performClick();
        Host.espera(() -> ShadowToast.shownToastCount() > enviados);
        assertEquals("Se ha enviado el mensaje", ShadowToast.getTextOfLatestToast());

        // After the resend, the server's current code is typed in; the screen then finishes with
        // RESULT_OK.
        codigo.setText(Host.server.codigoSms("CIU0001"));
        otp.findViewById(R.id.btn_validar).performClick();
        Host.espera(otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
    }

    /** Opens the field's list and picks the item at that position, as a tap does. */
    private static void elige(AutoCompleteTextView campo, int posicion) {
        // The click opens the dropdown as a ListPopupWindow; the item click uses a real row view
        // built by the adapter, so the field's item listener runs.
        campo.performClick();
        ListView lista = shadowOf(Host.app()).getLatestListPopupWindow().getListView();
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
    }

    /** Waits for the screen to ask for a result of a screen of that class; returns that request. */
    private static Intent pedida(Activity desde, Class<? extends Activity> clase) {
        // A one-slot array carries the match out of the lambda, because a lambda can only capture
        // effectively final locals.
        Intent[] pedida = new Intent[1];
        Host.espera(() -> {
            // Each poll drains the queue of for-result requests and discards those for other
            // classes or without a component, so a request consumed here is never seen by a later
            // call.
            for (IntentForResult i = shadowOf(desde).getNextStartedActivityForResult(); i != null; i = shadowOf(desde).getNextStartedActivityForResult()) {
                if (i.intent.getComponent() != null && clase.getName().equals(i.intent.getComponent().getClassName())) {
                    pedida[0] = i.intent;
                    return true;
                }
            }
            return false;
        });
        return pedida[0];
    }

    /** Hands the finished screen's result back to the screen that asked for it, as Android does. */
    private static void devuelve(Activity desde, Intent pedida, Activity hija) {
        // The child's result code and data are read through its shadow, as set by its own
        // setResult.
        devuelve(desde, pedida, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    private static void devuelve(Activity desde, Intent pedida, int codigo, Intent datos) {
        shadowOf(desde).receiveResult(pedida, codigo, datos);
    }

    private static String mensaje(AlertDialog dialogo) {
        // Null-safe so it can be polled inside espera before any dialog exists; String.valueOf
        // turns the CharSequence message into a String that equals can compare.
        return dialogo == null ? null : String.valueOf(shadowOf(dialogo).getMessage());
    }

    /**
     * Returns the adapter's own Seccion object, so a change the caller makes to requiereVerificado
     * is seen by logicaBotones; fails with an AssertionError carrying the missing name.
     */
    private static Seccion seccion(BotonesAdapter botones, String nombre) {
        for (Seccion s : botones.recyclerList) {
            if (nombre.equals(s.nombre)) {
                return s;
            }
        }
        throw new AssertionError(nombre);
    }
}
