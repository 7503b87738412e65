/*
 * Robolectric tests for the citizen card screens: the hub, the virtual card with its barcode and
 * QR, paying from the balance, topping it up, the bus QR wallet and logout. Most tests start from
 * hub(), which logs CIU0001 in and opens the card hub; solicitarPago() builds on it to reach the
 * payment screen once its amount field is enabled. Checks read both the views, through
 * Pantalla.texto, and the test server's records, such as the tokensQr list and the citizen's
 * saldoVirtual. Static state in SplashActivity and MainActivity is read directly, and the bus
 * wallet test fills SplashActivity.qrsBus itself, then clears it.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.ciudadano;
import static com.peltario.fuengirola.Pantalla.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.ObjetoRespuestaQr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Card hub, virtual card, citizen QR, paying from the balance, top-up screen and bus QR wallet. */
@RunWith(RobolectricTestRunner.class)
public class TarjetaTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /** Logs CIU0001 in and opens the card hub from the footer of the private main menu. */
    static MiTarjetaActivity hub() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        // The card button sits in the footer of the private menu, so the test waits until
        // MainActivity.modoPrivado is true before clicking it.
        Host.espera(() -> MainActivity.modoPrivado);
        main.findViewById(R.id.btn_mi_tarjeta).performClick();
        return Host.abre(MiTarjetaActivity.class);
    }

    private static SolicitarPagoActivity solicitarPago() {
        hub().findViewById(R.id.btn_tarjeta_virtual).performClick();
        Host.abre(TarjetaVirtualActivity.class).findViewById(R.id.btn_pago).performClick();
        SolicitarPagoActivity pago = Host.abre(SolicitarPagoActivity.class);
        // Callers read the amount field and txt_saldo right after this returns, so it waits until
        // the field is enabled.
        Host.espera(() -> pago.findViewById(R.id.et_importe).isEnabled());
        return pago;
    }

    /**
     * Types the amount, presses generate and returns the text of the latest toast.
     */
    private static String pide(SolicitarPagoActivity pago, String importe) {
        ((EditText) pago.findViewById(R.id.et_importe)).setText(importe);
        pago.findViewById(R.id.btn_generar).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logoutClearsTheSessionAndTheStack() {
        MiTarjetaActivity hub = hub();
        hub.findViewById(R.id.btn_cerrar_sesion).performClick();

        // Logout must finish the hub and ask for MainActivity with FLAG_ACTIVITY_CLEAR_TOP. It
        // must also clear the static citizen and the saved idCiudadano, so that starting that
        // intent gives the public menu.
        assertTrue(hub.isFinishing());
        Intent main = Host.pedido(MainActivity.class);
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(SplashActivity.ciudadano);
        assertFalse(Host.prefs().contains("idCiudadano"));
        Host.inicia(MainActivity.class, main);
        assertFalse(MainActivity.modoPrivado);
    }

    @Test
    public void virtualCardShowsTheCitizenTheBarcodeAndTheIssuedQr() {
        hub().findViewById(R.id.btn_tarjeta_virtual).performClick();
        TarjetaVirtualActivity tarjeta = Host.abre(TarjetaVirtualActivity.class);
        // Name and id come from the logged-in citizen. The test then waits until the citizen's
        // photo is set before opening the barcode.
        assertEquals("Lucía Martín Ruiz", texto(tarjeta, R.id.txt_nombre2));
        assertEquals("CIU0001", texto(tarjeta, R.id.txt_id_ciudadano2));
        Host.espera(() -> !Funciones.stringNullOrEmpty(SplashActivity.ciudadano.getFoto()));

        tarjeta.findViewById(R.id.btn_ampliar).performClick();
        CodigoBarrasActivity codigo = Host.abre(CodigoBarrasActivity.class);
        assertNotNull(MainActivity.bmCodigoBarras);
        // assertSame: the enlarged barcode screen must show the very bitmap object held in
        // MainActivity.bmCodigoBarras.
        assertSame(MainActivity.bmCodigoBarras, ((BitmapDrawable) ((ImageView) codigo.findViewById(R.id.img_barcode)).getDrawable()).getBitmap());

        tarjeta.findViewById(R.id.btn_tarjeta_qr).performClick();
        QrCiudadanoActivity qr = Host.abre(QrCiudadanoActivity.class);
        // Opening the QR screen must add a tokensQr record on the server, and the first record's
        // token is the number shown after "Nº ".
        String token = Host.server.lista("tokensQr").get(0).getAsJsonObject().get("token").getAsString();
        assertEquals("Nº " + token, texto(qr, R.id.txt_numero));
        assertNotNull(((ImageView) qr.findViewById(R.id.img_qr)).getDrawable());
    }

    @Test
    public void payingFromTheBalanceShowsAQrForTheAmountAndDebitsNothing() {
        SolicitarPagoActivity pago = solicitarPago();
        assertEquals("25.50€", texto(pago, R.id.txt_saldo));

        pide(pago, "12.5");
        QrPagoActivity qr = Host.abre(QrPagoActivity.class);

        JsonObject emitido = Host.server.lista("tokensQr").get(0).getAsJsonObject();
        assertEquals("PAGO", emitido.get("tipo").getAsString());
        // The QR shows the amount as typed, "12.5 €", with a space, while txt_saldo showed
        // "25.50€" with two decimals and no space.
        assertEquals("12.5 €", texto(qr, R.id.txt_importe));
        assertEquals("Nº " + emitido.get("token").getAsString(), texto(qr, R.id.txt_numero));
        // Issuing the payment QR must leave saldoVirtual at 25.50, so nothing is debited when the
        // QR is made.
        assertEquals(25.50, ciudadano("CIU0001").get("saldoVirtual").getAsDouble(), 0);
    }

    @Test
    public void theAmountMustBeAPositiveNumberWithinTheBalance() {
        SolicitarPagoActivity pago = solicitarPago();
        // Empty, "0" and a lone point all count as no amount, while a point with no digits on one
        // side is invalid. 25.51 is one cent above the 25.50 balance.
        assertEquals("Introduce un importe", pide(pago, ""));
        assertEquals("Introduce un importe", pide(pago, "0"));
        assertEquals("Importe no válido", pide(pago, "5."));
        assertEquals("Importe no válido", pide(pago, ".5"));
        assertEquals("Introduce un importe", pide(pago, "."));
        assertEquals("Saldo insuficiente", pide(pago, "25.51"));

        // The field also filters what is typed: a third decimal is dropped, leaving 1.23, and an
        // 11-digit value is dropped whole, leaving it empty. None of these attempts may issue a
        // QR.
        EditText importe = pago.findViewById(R.id.et_importe);
        importe.setText("1.23");
        importe.append("4");
        assertEquals("1.23", importe.getText().toString());
        importe.setText("12345678901");
        assertEquals("", importe.getText().toString());
        assertEquals(0, Host.server.lista("tokensQr").size());
    }

    @Test
    public void topUpScreenShowsTheBalanceAndStepsTheAmount() {
        hub();
        // hub() is used here only to log in; the top-up screen is started directly.
        RecargaSaldoActivity recarga = Host.inicia(RecargaSaldoActivity.class, new Intent(Host.app(), RecargaSaldoActivity.class));
        Host.espera(() -> texto(recarga, R.id.txt_saldo_actual).equals("25.50€"));

        // Minus must leave 5, and 25 presses of plus must then leave 100. With a step of 5, for
        // example, 19 presses reach 100 and the other 6 must change nothing.
        recarga.findViewById(R.id.btn_menos_unidades).performClick();
        assertEquals("5", texto(recarga, R.id.et_saldo));
        for (int i = 0; i < 25; i++) {
            recarga.findViewById(R.id.btn_mas_unidades).performClick();
        }
        assertEquals("100", texto(recarga, R.id.et_saldo));
    }

    @Test
    public void busQrWalletPagesThroughTheHeldQrs() {
        hub();
        // qrsBus is static and outlives the test, so it is cleared before filling and cleared
        // again at the end.
        SplashActivity.qrsBus.clear();
        for (int i = 1; i <= 2; i++) {
            ObjetoRespuestaQr qr = new ObjetoRespuestaQr();
            qr.identificadorQR = "QB" + i;
            // Each contenidoQR is JSON whose caducidad, 01/12/2030 or 02/12/2030, is what "Activo
            // hasta" shows.
            qr.contenidoQR = "{\"pax\":1,\"caducidad\":\"0" + i + "/12/2030\"}";
            SplashActivity.qrsBus.add(qr);
        }
        QrBusActivity bus = Host.inicia(QrBusActivity.class, new Intent(Host.app(), QrBusActivity.class));
        // The wallet opens on the first QR, shown as 1/2 with its identificadorQR.
        assertEquals("1/2", texto(bus, R.id.txt_posicion));
        assertEquals("Nº QB1", texto(bus, R.id.txt_numero));

        bus.findViewById(R.id.btn_siguiente).performClick();
        assertEquals("2/2", texto(bus, R.id.txt_posicion));
        assertEquals("Activo hasta: 02/12/2030", texto(bus, R.id.txt_activo));

        // Padding the list to five held QRs makes the QR button refuse with "Número de qrs
        // excedido", so five is at or past the limit.
        while (SplashActivity.qrsBus.size() < 5) {
            SplashActivity.qrsBus.add(SplashActivity.qrsBus.get(0));
        }
        bus.findViewById(R.id.btn_qr).performClick();
        assertEquals("Número de qrs excedido", ShadowToast.getTextOfLatestToast());
        SplashActivity.qrsBus.clear();
    }
}
