/*
 * Robolectric tests that drive the citizen service screens by clicking through them as CIU0001.
 * Each test checks two things: what the screens show, and the records on Host.server that the
 * clicks change, read back with Pantalla.buscar. A screen is reached the way a user reaches it,
 * through a main-menu section or a button, and Host.abre then hands back the activity that opened.
 * Host.espera conditions sit ahead of reads of server data. Dialog buttons are pressed through
 * ShadowDialog.getLatestDialog, so the click that opens a dialog must come right before that call.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.buscar;
import static com.peltario.fuengirola.Pantalla.fila;
import static com.peltario.fuengirola.Pantalla.pulsaSeccion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** V3 appointments, V4 bulky-item pickups, V5 court bookings, V8 pets, V9 the notification inbox. */
@RunWith(RobolectricTestRunner.class)
public class ServiciosTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    @Test
    public void bookingPageCarriesTokenAndLanguageAndMyAppointmentsCancelsOne() {
        // The language preference is committed before login, so the booking page's Accept-Language
        // header can be checked against it: the stored "en" must come out as "en-US".
        Host.prefs().edit().putString("idiomaSeleccionado", "en").commit();
        pulsaSeccion(Host.arrancaComo("CIU0001", "Prueba123!"), "Cita previa");
        WebViewCitasActivity citas = Host.abre(WebViewCitasActivity.class);
        WebView web = citas.findViewById(R.id.web_view);
        // The WebView shadow records the last URL and extra headers, and the Authorization header
        // must equal the citizen token held in DatosGenerales.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app/citas"));
        assertEquals("en-US", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(DatosGenerales.getTokenCiudadano(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // My appointments opens from a button on the booking screen, not from the menu.
        citas.findViewById(R.id.btn_mis_citas).performClick();
        MisCitasActivity mias = Host.abre(MisCitasActivity.class);
        RecyclerView filas = mias.findViewById(R.id.recycler_citas);
        // getAdapter() is null until the adapter is attached, so reading the count before this
        // wait could throw NullPointerException.
        Host.espera(() -> filas.getAdapter() != null);
        // Two appointments are expected for CIU0001. Row 0 is the change-of-address one, and it is
        // cancelled below.
        assertEquals(2, filas.getAdapter().getItemCount());
        View activa = fila(filas, 0);
        assertEquals("Cambio de domicilio", ((TextView) activa.findViewById(R.id.txt_descripcion)).getText().toString());
        // This confirmation is cast to the androidx AlertDialog, while the pet and inbox
        // confirmations below are android.app.AlertDialog; casting to the wrong one throws
        // ClassCastException.
        activa.findViewById(R.id.btn_cancelar_cita).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the success toast and then checks the server record CT0001, not the
        // list.
        Host.espera(() -> "Cita cancelada con éxito".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CANCELADA", buscar("citas", "idCita", "CT0001").get("estadoCita").getAsString());
    }

    @Test
    public void bulkyItemPickupsListTheCitizensAppointments() {
        // Logging in is enough here; the pickups screen is started directly with an explicit
        // Intent, not through the menu.
        Host.arrancaComo("CIU0001", "Prueba123!");
        MisRecogidasDeEnseresActivity recogidas = Host.inicia(MisRecogidasDeEnseresActivity.class, new Intent(Host.app(), MisRecogidasDeEnseresActivity.class));
        RecyclerView filas = recogidas.findViewById(R.id.recycler_citas);
        Host.espera(() -> filas.getAdapter() != null);
        assertEquals(2, filas.getAdapter().getItemCount());
        // The sofa pickup is expected in row 1, the second of the two rows.
        assertEquals("Recogida de un sofá", ((TextView) fila(filas, 1).findViewById(R.id.txt_descripcion)).getText().toString());
    }

    @Test
    public void courtBookingsOpenTheirDetailAndTheBookingSite() {
        // TarjetaTest.hub logs CIU0001 in and opens the card hub, and the bookings list is reached
        // from there.
        MiTarjetaActivity hub = TarjetaTest.hub();
        hub.findViewById(R.id.btn_mis_reservas).performClick();
        MisReservasActivity reservas = Host.abre(MisReservasActivity.class);
        RecyclerView filas = reservas.findViewById(R.id.recycler_reservas);
        Host.espera(() -> filas.getAdapter() != null);
        assertEquals(2, filas.getAdapter().getItemCount());

        fila(filas, 0).findViewById(R.id.btn_detalles).performClick();
        WebviewReservasActivity detalle = Host.abre(WebviewReservasActivity.class);
        // The detail URL is the server's web base, the wb/reservas/detalle path and the first
        // booking's uuid passed as u.
        assertEquals(Host.server.webBase() + "wb/reservas/detalle?u=0d6a1f3e-0001-4b1a-9c51-5a1e00000001",
                shadowOf((WebView) detalle.findViewById(R.id.web_view)).getLastLoadedUrl());

        reservas.findViewById(R.id.btn_add).performClick();
        WebViewActivity sitio = Host.abre(WebViewActivity.class);
        // startsWith is used because more may follow the citizen id c and the document number d of
        // the logged-in citizen.
        assertTrue(sitio.getIntent().getStringExtra("url").startsWith(DatosGenerales.botonesMain.getUrlReservas() + "?c=CIU0001&d=12345678Z"));
    }

    @Test
    public void petsAreAddedAndRemoved() {
        pulsaSeccion(Host.arrancaComo("CIU0001", "Prueba123!"), "Mis mascotas");
        MisMascotasActivity mascotas = Host.abre(MisMascotasActivity.class);
        // The pets list reuses the recycler_vehiculos id.
        RecyclerView filas = mascotas.findViewById(R.id.recycler_vehiculos);
        Host.espera(() -> filas.getAdapter() != null);
        assertEquals("Toby", ((TextView) fila(filas, 0).findViewById(R.id.txt_nombre)).getText().toString());

        mascotas.findViewById(R.id.btn_add).performClick();
        Dialog alta = ShadowDialog.getLatestDialog();
        ((EditText) alta.findViewById(R.id.et_nombre)).setText("Luna");
        ((EditText) alta.findViewById(R.id.et_raza)).setText("Siamés");
        ((EditText) alta.findViewById(R.id.et_peso)).setText("4,2");
        // The weight is typed with a decimal comma, "4,2", so accepting this dialog means the
        // comma form is read as a decimal separator.
        alta.findViewById(R.id.btn_alert_aceptar).performClick();
        // Waiting for a second row shows that the list reloaded after the add, and the toast is
        // read only after that.
        Host.espera(() -> filas.getAdapter().getItemCount() == 2);
        assertEquals("Mascota dada de alta", ShadowToast.getTextOfLatestToast());
        // The "4,2" typed above must be stored as 4.2; the 1e-9 tolerance absorbs double rounding.
        assertEquals(4.2, buscar("mascotas", "nombre", "Luna").get("peso").getAsDouble(), 1e-9);

        // Row 0 is Toby. After the confirmation the server list must drop back to one record, and
        // Toby must be gone from it.
        fila(filas, 0).findViewById(R.id.btn_baja).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> Host.server.lista("mascotas").size() == 1);
        assertNull(buscar("mascotas", "nombre", "Toby"));
    }

    @Test
    public void aPetWithoutNameIsRefused() {
        pulsaSeccion(Host.arrancaComo("CIU0001", "Prueba123!"), "Mis mascotas");
        MisMascotasActivity mascotas = Host.abre(MisMascotasActivity.class);
        mascotas.findViewById(R.id.btn_add).performClick();
        Dialog alta = ShadowDialog.getLatestDialog();
        ((EditText) alta.findViewById(R.id.et_raza)).setText("Siamés");
        ((EditText) alta.findViewById(R.id.et_peso)).setText("4.2");
        // With the name left empty the add must be refused in three ways: the required-fields
        // toast, the dialog still showing, and the server still holding its one pet.
        alta.findViewById(R.id.btn_alert_aceptar).performClick();
        assertEquals(Host.app().getString(R.string.campos_obligatorios), ShadowToast.getTextOfLatestToast());
        assertTrue(alta.isShowing());
        assertEquals(1, Host.server.lista("mascotas").size());

        ((EditText) alta.findViewById(R.id.et_nombre)).setText("Luna");
        ((EditText) alta.findViewById(R.id.et_peso)).setText("4 kg");
        // "4 kg" must also be refused. The toast count grows by one, though its text is not
        // checked, and the accept button stays enabled so the user can correct and retry.
        int avisos = ShadowToast.shownToastCount();
        alta.findViewById(R.id.btn_alert_aceptar).performClick();
        assertEquals(avisos + 1, ShadowToast.shownToastCount());
        assertTrue(alta.findViewById(R.id.btn_alert_aceptar).isEnabled());
    }

    @Test
    public void inboxReadsDeletesMarksAllReadAndOpensTheDetail() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        main.findViewById(R.id.btn_notificaciones).performClick();
        NotificacionesActivity bandeja = Host.abre(NotificacionesActivity.class);
        RecyclerView filas = bandeja.findViewById(R.id.recycler_notificaciones);
        Host.espera(() -> filas.getAdapter() != null);
        // Three notifications are expected for CIU0001.
        assertEquals(3, filas.getAdapter().getItemCount());

        // Deleting row 2 and confirming must leave server record id 3 in place with a borrada
        // field. buscar still finds the record; otherwise has() would throw.
        fila(filas, 2).findViewById(R.id.btn_borrar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> buscar("notificaciones", "id", "3").has("borrada"));

        // Tapping the card of row 0 opens the detail with idNotificacion NT0001. Opening it must
        // set leido on the server record whose id is "1".
        fila(filas, 0).findViewById(R.id.card_notificacion).performClick();
        NotificacionDetalleActivity detalle = Host.abre(NotificacionDetalleActivity.class);
        assertEquals("NT0001", detalle.getIntent().getStringExtra("idNotificacion"));
        assertEquals("Su incidencia ha sido tramitada", ((TextView) detalle.findViewById(R.id.txt_titulo)).getText().toString());
        Host.espera(() -> buscar("notificaciones", "id", "1").get("leido").getAsBoolean());

        // Mark-all-read is checked through record id 2, which neither the delete nor the detail
        // touched.
        bandeja.findViewById(R.id.btn_marcar_todas_leidas).performClick();
        Host.espera(() -> buscar("notificaciones", "id", "2").get("leido").getAsBoolean());
    }
}
