/*
 * Robolectric tests of the voucher screens and the shop, driven through the app's own screens
 * against a local server started before each test and stopped after it. The helpers open My
 * vouchers, the shop from the main menu, and the payment page for one product. The tests then
 * check the screens and the server's collections, such as qrsBono, asignaciones and pagos. The
 * payment gateway is driven by direct HTTP requests, whose redirect targets go to the page's
 * WebViewClient as a browser navigation would.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.fila;
import static com.peltario.fuengirola.Pantalla.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.webservices.modelos.Seccion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** My vouchers, their uses and QR codes, and buying vouchers through the payment page. */
@RunWith(RobolectricTestRunner.class)
public class BonosTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server and resets the app's globals, with the API and web bases
        // pointing at that server.
        Host.arranca();
        // A fresh process: no ámbito picked in the shop yet.
        SplashActivity.seleccionado = 0;
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /**
     * Reads one text view from every row in adapter order. fila scrolls each row into view first,
     * so lists longer than the screen are read whole.
     */
    static List<String> columna(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            l.add(((TextView) fila(rv, i).findViewById(id)).getText().toString());
        }
        return l;
    }

    private static MisBonosActivity misBonos() {
        // The button sits on the screen TarjetaTest.hub returns. Waiting for the adapter lets
        // callers read rows straight away.
        TarjetaTest.hub().findViewById(R.id.btn_mis_bonos).performClick();
        MisBonosActivity bonos = Host.abre(MisBonosActivity.class);
        RecyclerView rv = bonos.findViewById(R.id.recycler_bonos);
        Host.espera(() -> rv.getAdapter() != null);
        return bonos;
    }

    private static MainActivity menu() {
        // Starts with saved credentials and waits until modoPrivado turns on, so the test acts as
        // that citizen.
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        Host.espera(() -> MainActivity.modoPrivado);
        return main;
    }

    /** Waits until the shop has loaded its choices and shows that product. */
    private static void muestra(VentaActivity venta, String producto) {
        // Both conditions must hold: the spinner shows that product, and the loading overlay is
        // gone, so the choices have loaded and not just the label.
        Host.espera(() -> texto(venta, R.id.spinner_producto).equals(producto)
                && venta.findViewById(R.id.constraint_cargando).getVisibility() == View.GONE);
    }

    /** The shop as the main menu's bus-QR card opens it (every ámbito), in Abono mode. */
    private static VentaActivity tienda(MainActivity main) {
        main.findViewById(R.id.card_qr_bus).performClick();
        VentaActivity venta = Host.abre(VentaActivity.class);
        // Opened from this card, the shop starts in Abono mode on the 40,00€ product that compra
        // and the cart test rely on.
        muestra(venta, "Abono familiar polideportivo (40,00€)");
        return venta;
    }

    private static View ambito(VentaActivity venta, int posicion) {
        return fila(venta.findViewById(R.id.recycler_ambitos), posicion).findViewById(R.id.btn_ambito);
    }

    /** Adds the shown product to the cart and pays: the payment page opens. */
    private static WebView compra(VentaActivity venta) {
        venta.findViewById(R.id.btn_add).performClick();
        // One line of 40,00€ makes this total, which confirms the cart holds exactly that line
        // before paying.
        assertEquals("Total: 40,00€", texto(venta, R.id.txt_total));
        venta.findViewById(R.id.btn_pagar).performClick();
        return Host.abre(WebViewActivity.class).findViewById(R.id.web_view);
    }

    private static int asignaciones() {
        return Host.server.lista("asignaciones").size();
    }

    private static HttpURLConnection pide(String url, String metodo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the test reads the 3xx code and the Location header
        // itself.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(metodo);
        return c;
    }

    @Test
    public void myVouchersListActiveAndUsedOnesWithUsesAndMembers() {
        MisBonosActivity bonos = misBonos();
        RecyclerView rv = bonos.findViewById(R.id.recycler_bonos);
        assertEquals(Arrays.asList("Abono mensual piscina", "Abono familiar polideportivo"), columna(rv, R.id.txt_nombre));

        // Row 1's add button opens the management page for that assignment and sends the citizen's
        // token as the Authorization header.
        fila(rv, 1).findViewById(R.id.btn_add).performClick();
        ShadowWebView gestion = shadowOf((WebView) Host.abre(WebViewActivity.class).findViewById(R.id.web_view));
        assertEquals(Host.server.webBase() + "wbs/gestionBonos?ciudadano=CIU0001&idAsignacion=AS0003", gestion.getLastLoadedUrl());
        assertEquals(DatosGenerales.getTokenCiudadano(), gestion.getLastAdditionalHttpHeaders().get("Authorization"));

        fila(rv, 0).findViewById(R.id.btn_usos).performClick();
        BonoDetalleActivity detalle = Host.abre(BonoDetalleActivity.class);
        // The use count arrives after the detail screen opens, so the test waits for the text.
        Host.espera(() -> texto(detalle, R.id.txt_usos).equals("Número de usos: 2"));

        ((TabLayout) bonos.findViewById(R.id.tab_bonos)).getTabAt(1).select();
        // Tab 1 lists the used vouchers; waiting for a count of 1 covers the reload.
        Host.espera(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Entrada piscina"), columna(rv, R.id.txt_nombre));
    }

    @Test
    public void voucherQrCountsDownAndARefreshRestartsTheCount() {
        RecyclerView rv = misBonos().findViewById(R.id.recycler_bonos);
        fila(rv, 0).findViewById(R.id.btn_qr).performClick();
        QrBonoActivity qr = Host.abre(QrBonoActivity.class);
        Host.espera(() -> qr.findViewById(R.id.txt_valido).getVisibility() == View.VISIBLE);
        assertEquals("Lucía Martín Ruiz", texto(qr, R.id.txt_nombre_ciudadano));
        // Opening the QR screen requests one code, stored as one qrsBono record.
        assertEquals(1, Host.server.lista("qrsBono").size());

        // Two minutes pass on the main looper's clock, and the refresh then requests a second
        // code.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        qr.findViewById(R.id.btn_qr).performClick();
        Host.espera(() -> qr.findViewById(R.id.cargando).getVisibility() == View.GONE);
        assertEquals(2, Host.server.lista("qrsBono").size());

        // The first QR's five minutes end here; the new one still has two left.
        ShadowLooper.idleMainLooper(190, TimeUnit.SECONDS);
        assertFalse(qr.isFinishing());
        // The new code dates from minute 2, so at 2 min + 190 s it has 300 − 190 = 110 s left.
        // That shows as 1:50, hence the "1:" prefix.
        assertTrue(texto(qr, R.id.txt_valido).startsWith("1:"));
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // Two more minutes put the new code at 310 s, past its five minutes, and the screen
        // closes.
        assertTrue(qr.isFinishing());
    }

    @Test
    public void familyVoucherQrShowsOneCodePerMember() {
        RecyclerView rv = misBonos().findViewById(R.id.recycler_bonos);
        fila(rv, 1).findViewById(R.id.btn_qr).performClick();
        QrBonoActivity qr = Host.abre(QrBonoActivity.class);
        RecyclerView codigos = qr.findViewById(R.id.recycler_qr_bonos);
        Host.espera(() -> codigos.getAdapter() != null);

        // The family voucher has two members, and each member's row is numbered "n de 2".
        assertEquals(Arrays.asList("1 de 2", "2 de 2"), columna(codigos, R.id.txt_info));
        // The code's number joins the assignment id with the member's position, here member 1.
        assertEquals("id: AS0003-1", ((TextView) fila(codigos, 0).findViewById(R.id.txt_numero)).getText().toString());
        fila(codigos, 0).findViewById(R.id.btn_qr).performClick();
        // Tapping one member's button asks for a new code, which shows as the qrsBono count
        // reaching three.
        Host.espera(() -> Host.server.lista("qrsBono").size() == 3);
    }

    @Test
    public void paidPurchaseShowsSuccessAndTheNewVoucher() throws Exception {
        // menu, tienda and compra chain together to reach the payment page for one 40,00€ voucher.
        WebView pagina = compra(tienda(menu()));

        // The citizen pays on the gateway's page; the page then sends the browser to its result.
        HttpURLConnection pago = pide(shadowOf(pagina).getLastLoadedUrl() + "/pagar", "POST");
        // Integer division maps any 3xx status to 3, so any redirect passes.
        assertEquals(3, pago.getResponseCode() / 100);
        // Handing the Location value to the WebViewClient plays out the page's navigation to its
        // result URL.
        shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, pago.getHeaderField("Location"));

        AlertDialog exito = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the success dialog opens My vouchers.
        exito.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MisBonosActivity bonos = Host.abre(MisBonosActivity.class);
        RecyclerView rv = bonos.findViewById(R.id.recycler_bonos);
        Host.espera(() -> rv.getAdapter() != null);
        // The bought product appears as a third entry after the two existing vouchers.
        assertEquals(Arrays.asList("Abono mensual piscina", "Abono familiar polideportivo", "Abono familiar polideportivo"),
                columna(rv, R.id.txt_nombre));
    }

    @Test
    public void unpaidPurchaseShowsTheFailureAndAddsNoVoucher() throws Exception {
        WebView pagina = compra(tienda(menu()));
        WebViewActivity web = (WebViewActivity) pagina.getContext();

        // The page's only action is to cancel.
        HttpURLConnection c = pide(shadowOf(pagina).getLastLoadedUrl(), "GET");
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The regex takes the href of the element with id "cancelar"; find fails the test when
        // there is no such link.
        Matcher cancelar = Pattern.compile("id=\"cancelar\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(cancelar.find());
        shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, cancelar.group(1));

        // A failed payment shows a toast and closes the payment screen.
        assertEquals("No se ha podido completar la operación", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        // The assignment count stays at 3 and no payment record is PAGADA, so nothing was assigned
        // or paid.
        assertEquals(3, asignaciones());
        for (JsonElement p : Host.server.lista("pagos")) {
            assertFalse("PAGADA".equals(p.getAsJsonObject().get("estado").getAsString()));
        }
    }

    @Test
    public void theCartHoldsAtMostFiveLines() {
        VentaActivity venta = tienda(menu());
        // Five adds of the 40,00€ product give 5 × 40 = 200,00€.
        for (int i = 0; i < 5; i++) {
            venta.findViewById(R.id.btn_add).performClick();
        }
        assertEquals("Total: 200,00€", texto(venta, R.id.txt_total));
        // A sixth add is refused with a toast, and the static cart keeps 5 lines.
        venta.findViewById(R.id.btn_add).performClick();
        assertEquals("Se ha superado la cantidad máxima", ShadowToast.getTextOfLatestToast());
        assertEquals(5, VentaActivity.carrito.size());
    }

    @Test
    public void abonoModeListsMultiUseVouchersAndTicketModeSingleUseOnes() {
        VentaActivity venta = tienda(menu());
        // In Abono mode, ámbito 1 shows only the prompt, so an add is refused and the cart stays
        // empty.
        ambito(venta, 1).performClick();
        muestra(venta, "Seleccione producto");
        venta.findViewById(R.id.btn_add).performClick();
        assertEquals("Rellena todos los campos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, VentaActivity.carrito.size());

        // Ticket mode lists that ámbito's single-use products: a free museum entry and a paid
        // exhibition.
        venta.findViewById(R.id.btn_ticket).performClick();
        muestra(venta, "Entrada museo (0,00€)");
        venta.findViewById(R.id.spinner_producto).performClick();
        // The product spinner opens a dialog, and its list is read row by row.
        RecyclerView productos = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_centros_spinner);
        assertEquals(Arrays.asList("Entrada museo (0,00€)", "Exposición temporal (6,00€)"), columna(productos, R.id.txt_centro));
    }

    @Test
    public void reopeningTheShopForOneAmbitoAfterPickingALaterOne() {
        MainActivity main = menu();
        VentaActivity venta = tienda(main);
        // Picking ámbito 2 switches the shop to the bus voucher before the shop closes.
        ambito(venta, 2).performClick();
        muestra(venta, "Bono bus nominal (10,00€)");
        venta.finish();

        RecyclerView menu = main.findViewById(R.id.recycler_botones);
        Host.espera(() -> menu.getAdapter() != null);
        int compra = 0;
        List<Seccion> secciones = DatosGenerales.botonesMain.Secciones;
        // Finds the index of the purchase section by its name; if no section has that name, get
        // runs past the end and throws.
        while (!"Compra de bonos".equals(secciones.get(compra).nombre)) {
            compra++;
        }
        menu.scrollToPosition(compra);
        // Opening the shop from that section must show the sports voucher again, not the ámbito
        // picked before.
        fila(menu, compra).findViewById(R.id.boton).performClick();
        VentaActivity deportes = Host.abre(VentaActivity.class);
        muestra(deportes, "Abono familiar polideportivo (40,00€)");
    }
}
