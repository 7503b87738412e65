/*
 * Covers the course screens as a logged-in citizen: browsing CursosActivity by category chips,
 * registering from CursoDetalleActivity, and MisCursosActivity with its two tabs, calendar link
 * and cancellation. The helpers open each screen through Host and wait for its RecyclerView
 * adapter before any row is read. Rows are reached through Pantalla.fila and matched by the text
 * they display rather than by position. Registration results are checked against the test server's
 * stored lists (reservasCursos, pagos) through reserva and Pantalla.buscar, so those assertions
 * look at server state, not at the screen.
 */
package com.peltario.fuengirola.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.Pantalla;
import com.peltario.fuengirola.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** V6 courses: browse, detail, registration; V7 my courses: tabs, cancel, calendar. */
@RunWith(RobolectricTestRunner.class)
public class CursosTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /**
     * Two outcomes in one run: Inglés B1 ends in a PREINSCRITO reservation, while Taller de
     * cerámica opens WebViewActivity with a PENDIENTE entry in pagos and no reservation yet.
     */
    @Test
    public void preRegistersAndOpensThePaymentPageOfAPaidCourse() {
        CursosActivity cursos = abreCursos("CIU0001", "Prueba123!");
        // The category must be picked first, because abreCurso only scans the rows the current
        // filter leaves visible.
        pulsaCategoria(cursos, "Formación");
        CursoDetalleActivity ingles = abreCurso(cursos, "Inglés B1");
        ingles.findViewById(R.id.btn_inscripcion).performClick();
        Host.espera(() -> "Preinscripción realizada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PREINSCRITO", reserva("CIU0001", "CU03").get("estadoReserva").getAsString());

        pulsaCategoria(cursos, "Cultura");
        CursoDetalleActivity ceramica = abreCurso(cursos, "Taller de cerámica");
        ceramica.findViewById(R.id.btn_inscripcion).performClick();
        WebViewActivity pago = Host.abre(WebViewActivity.class);
        assertEquals("cursos", pago.getIntent().getStringExtra("origen"));
        JsonObject pendiente = Pantalla.buscar("pagos", "idCurso", "CU02");
        assertEquals("PENDIENTE", pendiente.get("estado").getAsString());
        // The payment URL is the server's web base, then pasarela/, then the localizador of the
        // pending payment row, which ties the page to that exact payment.
        assertEquals(Host.server.webBase() + "pasarela/" + pendiente.get("localizador").getAsString(), pago.getIntent().getStringExtra("url"));
        // At this point the paid course has no reservation at all.
        assertNull(reserva("CIU0001", "CU02"));
    }

    @Test
    public void aFreeCourseTakesItsAttachmentsAcceptedFirst() {
        CursosActivity cursos = abreCursos("CIU0002", "Clave456$");
        CursoDetalleActivity natacion = abreCurso(cursos, "Natación para adultos");
        natacion.findViewById(R.id.btn_inscripcion).performClick();
        // Without every attachment checked, registration is refused with a toast and no
        // reservation appears; no wait is needed because the refusal happens before any server
        // call.
        assertEquals("Debe aceptar todos los adjuntos", ShadowToast.getTextOfLatestToast());
        assertNull(reserva("CIU0002", "CU01"));

        ((CheckBox) Pantalla.fila(natacion.findViewById(R.id.recycler_adjuntos), 0).findViewById(R.id.cb_check)).setChecked(true);
        // Checking the box of the first attachment row is enough for this course to be accepted on
        // the second press.
        natacion.findViewById(R.id.btn_inscripcion).performClick();
        Host.espera(() -> "Inscripción realizada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("INSCRITO", reserva("CIU0002", "CU01").get("estadoReserva").getAsString());
    }

    @Test
    public void categoryChipsFilterTheCourses() {
        CursosActivity cursos = abreCursos("CIU0001", "Prueba123!");
        RecyclerView lista = cursos.findViewById(R.id.recycler_cursos);
        assertEquals(4, lista.getAdapter().getItemCount());
        pulsaCategoria(cursos, "Deportes");
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("Natación para adultos", titulo(lista, 0));
        assertEquals("Yoga en la playa", titulo(lista, 1));
        pulsaCategoria(cursos, Host.app().getString(R.string.todos));
        assertEquals(4, lista.getAdapter().getItemCount());
    }

    @Test
    public void myCoursesAddsToTheCalendarAndACancelledOneStaysGone() {
        MisCursosActivity mios = abreMisCursos();
        RecyclerView lista = mios.findViewById(R.id.recycler_cursos);
        // The calendar button of the first active course starts an ACTION_VIEW intent whose URL
        // carries its reservation id, RC0002, on the server's web base.
        Pantalla.fila(lista, 0).findViewById(R.id.btn_evento).performClick();
        Intent calendario = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, calendario.getAction());
        assertEquals(Host.server.webBase() + "calendario?reserva=RC0002", calendario.getDataString());

        // Cancelling asks for confirmation; only after the positive button does the row leave the
        // list and the server row turn ANULADA.
        Pantalla.fila(lista, 0).findViewById(R.id.btn_anular).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> lista.getAdapter().getItemCount() == 0);
        assertEquals("ANULADA", Pantalla.buscar("reservasCursos", "idReserva", "RC0002").get("estadoReserva").getAsString());

        TabLayout tabs = mios.findViewById(R.id.tab_cursos);
        tabs.getTabAt(1).select();
        // The second tab shows one course, the finished one that the tabs test below also finds.
        Host.espera(() -> lista.getAdapter().getItemCount() == 1);
        tabs.getTabAt(0).select();
        // The old adapter is kept so the wait can tell when the first tab has been rebuilt; only
        // then do the count of zero and the visible empty text prove that the cancelled course
        // stays gone.
        RecyclerView.Adapter<?> antes = lista.getAdapter();
        Host.espera(() -> lista.getAdapter() != antes);
        assertEquals(0, lista.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mios.findViewById(R.id.txt_vacio).getVisibility());
    }

    @Test
    public void myCoursesTabsSplitActiveFromDone() {
        MisCursosActivity mios = abreMisCursos();
        RecyclerView lista = mios.findViewById(R.id.recycler_cursos);
        // The first tab lists only the active course; the second tab fills asynchronously, hence
        // espera rather than a direct assert.
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Natación para adultos", titulo(lista, 0));

        ((TabLayout) mios.findViewById(R.id.tab_cursos)).getTabAt(1).select();
        Host.espera(() -> lista.getAdapter().getItemCount() == 1 && "Yoga en la playa".equals(titulo(lista, 0)));
    }

    /**
     * Logs in through Host.arrancaComo, taps the Cursos y talleres section on the main menu and
     * waits until the course list has an adapter, so callers can read rows at once.
     */
    private static CursosActivity abreCursos(String id, String pass) {
        Pantalla.pulsaSeccion(Host.arrancaComo(id, pass), "Cursos y talleres");
        CursosActivity cursos = Host.abre(CursosActivity.class);
        Host.espera(() -> ((RecyclerView) cursos.findViewById(R.id.recycler_cursos)).getAdapter() != null);
        return cursos;
    }

    private static MisCursosActivity abreMisCursos() {
        // Reaches the my-courses button through TarjetaTest.hub; this helper does no login itself.
        TarjetaTest.hub().findViewById(R.id.btn_mis_cursos).performClick();
        MisCursosActivity mios = Host.abre(MisCursosActivity.class);
        Host.espera(() -> ((RecyclerView) mios.findViewById(R.id.recycler_cursos)).getAdapter() != null);
        return mios;
    }

    /**
     * Scans the chip row by label and clicks the first match; fails the test with an
     * AssertionError when no chip carries that text.
     */
    private static void pulsaCategoria(CursosActivity cursos, String categoria) {
        RecyclerView chips = cursos.findViewById(R.id.recycler_categorias);
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            TextView chip = Pantalla.fila(chips, i).findViewById(R.id.btn_ambito);
            if (categoria.equals(chip.getText().toString())) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no category " + categoria);
    }

    /**
     * Clicks the card of the first visible row whose title matches and returns the detail screen
     * it opens; throws an AssertionError when no row in the filtered list has that title.
     */
    private static CursoDetalleActivity abreCurso(CursosActivity cursos, String titulo) {
        RecyclerView lista = cursos.findViewById(R.id.recycler_cursos);
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            if (titulo.equals(titulo(lista, i))) {
                Pantalla.fila(lista, i).findViewById(R.id.card_curso).performClick();
                return Host.abre(CursoDetalleActivity.class);
            }
        }
        throw new AssertionError("no course " + titulo);
    }

    private static String titulo(RecyclerView lista, int posicion) {
        return ((TextView) Pantalla.fila(lista, posicion).findViewById(R.id.txt_titulo)).getText().toString();
    }

    /**
     * Linear search of the server's reservasCursos list for the first entry matching both the
     * citizen and the course; the null it returns when none match is how the tests show that
     * nothing was booked.
     */
    private static JsonObject reserva(String idCiudadano, String idCurso) {
        for (JsonElement e : Host.server.lista("reservasCursos")) {
            JsonObject r = e.getAsJsonObject();
            if (idCiudadano.equals(r.get("idCiudadano").getAsString()) && idCurso.equals(r.get("idCurso").getAsString())) {
                return r;
            }
        }
        return null;
    }
}
