/*
 * Drives the app's city-information screens through Robolectric, each test starting from the main
 * menu or from an explicit Intent. It follows taps into list and detail activities, then checks
 * shown text, started Intents, stored favourites and what the WebView was asked to load. Setup
 * calls Host.arranca and saves Host.server's origin as the urlOrigen preference before any screen
 * opens; teardown calls Host.para. Lists fill asynchronously, so tests keep the current
 * RecyclerView adapter and give Host.espera the condition that the adapter object has changed
 * before counting rows. ComerciosTest reuses chipDe, and this file uses ComerciosTest.boton to
 * find map markers.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.coloca;
import static com.peltario.fuengirola.Pantalla.fila;
import static com.peltario.fuengirola.Pantalla.pulsaSeccion;
import static com.peltario.fuengirola.Pantalla.texto;
import static com.peltario.fuengirola.activities.ComerciosTest.boton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.Fragments.MapaSimpleFragment;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** City information: news, agenda, contents, centres, gallery, web pages, mobility portal, emergencies. */
@RunWith(RobolectricTestRunner.class)
public class CiudadInfoTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
        // The news site and the mobility portal live on the stand-in server too.
        Host.prefs().edit().putString("urlOrigen", Host.server.origin()).commit();
    }

    @After
    public void tearDown() {
        // Undoes setUp's Host.arranca after every test, whether it passed or failed, as JUnit runs
        // @After methods either way.
        Host.para();
    }

    @Test
    public void newsListOpensAnItemAndTheSite() {
        pulsaSeccion(Host.arrancaApp(), "Noticias");
        NoticiasActivity noticias = Host.abre(NoticiasActivity.class);
        RecyclerView filas = noticias.findViewById(R.id.recycler_noticias);
        // The adapter is null until the news have been delivered, so reading the count before this
        // condition holds would dereference null.
        Host.espera(() -> filas.getAdapter() != null);
        assertEquals(3, filas.getAdapter().getItemCount());

        fila(filas, 0).findViewById(R.id.card_noticia).performClick();
        NoticiaDetalleActivity detalle = Host.abre(NoticiaDetalleActivity.class);
        assertEquals("Abre la nueva biblioteca municipal", texto(detalle, R.id.txt_titular));
        String html = shadowOf((WebView) detalle.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        // The article body is loaded as HTML data with a base URL, and its markup must carry the
        // screen's pixel width as a width attribute: on a display 480 pixels wide the HTML has to
        // contain width="480".
        assertTrue(html, html.contains("width=\"" + detalle.getResources().getDisplayMetrics().widthPixels + "\""));

        noticias.findViewById(R.id.btn_mas_noticias).performClick();
        // The more-news button opens the origin saved in setUp, with a trailing slash added, as
        // the data of the started Intent.
        assertEquals(Host.server.origin() + "/", shadowOf(noticias).getNextStartedActivity().getDataString());
    }

    @Test
    public void agendaNarrowsBySubsectionAndOpensAnEvent() {
        AgendaActivity agenda = abreAgenda();
        RecyclerView eventos = agenda.findViewById(R.id.recycler_agenda);
        assertEquals(3, eventos.getAdapter().getItemCount());

        // chip waits for the adapter to be replaced, so the count on the next line is of the
        // Deportes list and not the earlier full one.
        chip(agenda, "Deportes");
        assertEquals(1, eventos.getAdapter().getItemCount());
        fila(eventos, 0).findViewById(R.id.card_evento).performClick();
        AgendaDetalleActivity detalle = Host.abre(AgendaDetalleActivity.class);
        assertEquals("Carrera popular", texto(detalle, R.id.txt_titulo));
        // The date label is dia's dd-MM-yyyy form of today plus two days, then a space and the
        // event's 09:00 start time.
        assertEquals(dia(2) + " 09:00", texto(detalle, R.id.txt_fecha));

        detalle.findViewById(R.id.btn_favorito).performClick();
        // DBFavoritos is queried by id and kind, here EV0002 under agenda; a non-null row whose
        // name matches proves the tap stored the event.
        assertEquals("Carrera popular", new DBFavoritos(detalle).getFavorito("EV0002", "agenda").nombre);
    }

    @Test
    public void agendaDayFilterKeepsThatDayAndStartsOnAllSubsections() {
        AgendaActivity agenda = abreAgenda();
        RecyclerView eventos = agenda.findViewById(R.id.recycler_agenda);
        chip(agenda, "Música");
        assertEquals(1, eventos.getAdapter().getItemCount());

        agenda.findViewById(R.id.btn_fecha).performClick();
        // The date button opens a DatePickerDialog, fetched here as the most recent dialog shown.
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Two days ahead is the same day dia(2) formats, so the picked date and the label compared
        // below agree.
        c.add(Calendar.DAY_OF_MONTH, 2);
        selector.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Kept before confirming: the filtered list arrives as a new adapter, and waiting for a
        // different object keeps the test from reading the old list.
        RecyclerView.Adapter<?> antes = eventos.getAdapter();
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> eventos.getAdapter() != antes);
        assertEquals(dia(2), texto(agenda, R.id.txt_fecha_sel));
        // Still one row, but it is the Deportes race, not the Música event: picking a day drops
        // the subsection filter and shows every subsection for that day.
        assertEquals(1, eventos.getAdapter().getItemCount());
        assertEquals("Carrera popular", ((TextView) fila(eventos, 0).findViewById(R.id.txt_nombre)).getText().toString());

        RecyclerView.Adapter<?> conDia = eventos.getAdapter();
        agenda.findViewById(R.id.btn_borrar_fecha).performClick();
        Host.espera(() -> eventos.getAdapter() != conDia);
        // Clearing the day brings back all three events rather than only the Música one, so the
        // subsection filter is not restored.
        assertEquals(3, eventos.getAdapter().getItemCount());
    }

    @Test
    public void contentSectionNarrowsBySubsectionAndOpensAContent() {
        pulsaSeccion(Host.arrancaApp(), "Turismo");
        ContenidosActivity contenidos = Host.abre(ContenidosActivity.class);
        RecyclerView filas = contenidos.findViewById(R.id.recycler_centros);
        Host.espera(() -> filas.getAdapter() != null);
        assertEquals(4, filas.getAdapter().getItemCount());

        // Categories sit in their own chip row, and chipDe does not wait, so the narrowed count of
        // two must already be in place when the tap returns.
        chipDe(contenidos.findViewById(R.id.recycler_categorias), "Monumentos");
        assertEquals(2, filas.getAdapter().getItemCount());
        fila(filas, 0).findViewById(R.id.card_evento).performClick();
        ContenidosDetalleActivity detalle = Host.abre(ContenidosDetalleActivity.class);
        // The detail header shows the content's name in upper case.
        assertEquals("Castillo de la Costa".toUpperCase(), texto(detalle, R.id.txt_activity));

        detalle.findViewById(R.id.btn_tlf).performClick();
        // The phone button starts a dial Intent; only its action is checked, not the number.
        assertEquals(Intent.ACTION_DIAL, shadowOf(detalle).getNextStartedActivity().getAction());
        detalle.findViewById(R.id.btn_favorito).performClick();
        // The favourite keeps its coordinates as text: CT0003 under contenido is stored with the
        // latitude string 36.518.
        assertEquals("36.518", new DBFavoritos(detalle).getFavorito("CT0003", "contenido").lat);
    }

    @Test
    public void singleContentOpensFromItsSection() {
        // A section holding a single content skips the list and opens its detail straight from the
        // menu, so ContenidosActivity is never shown.
        pulsaSeccion(Host.arrancaApp(), "El Ayuntamiento");
        ContenidosDetalleActivity detalle = Host.abre(ContenidosDetalleActivity.class);
        assertEquals("El Ayuntamiento".toUpperCase(), texto(detalle, R.id.txt_activity));
        assertEquals("Horarios y servicios de atención ciudadana", texto(detalle, R.id.txt_titulo));
    }

    @Test
    public void municipalCentresOfAScopeOpenTheirDetail() {
        pulsaSeccion(Host.arrancaApp(), "Instalaciones deportivas");
        CategoriaCentroActivity centros = Host.abre(CategoriaCentroActivity.class);
        RecyclerView filas = centros.findViewById(R.id.recycler_centros);
        Host.espera(() -> filas.getAdapter() != null);
        assertEquals(2, filas.getAdapter().getItemCount());

        fila(filas, 0).findViewById(R.id.card_evento).performClick();
        CategoriaCentrosDetalleActivity detalle = Host.abre(CategoriaCentrosDetalleActivity.class);
        assertEquals("Polideportivo Municipal", texto(detalle, R.id.txt_titulo));
        detalle.findViewById(R.id.btn_enlace).performClick();
        // The link button opens the centre's page, built from Host.server.webBase() followed by
        // the path deportes/polideportivo.
        assertEquals(Host.server.webBase() + "deportes/polideportivo", shadowOf(detalle).getNextStartedActivity().getDataString());
        detalle.findViewById(R.id.btn_mapa).performClick();
        Intent mapa = shadowOf(detalle).getNextStartedActivity();
        // The map is started as an activity of class MapaSimpleFragment, with the centre's
        // latitude as a double extra.
        assertEquals(MapaSimpleFragment.class.getName(), mapa.getComponent().getClassName());
        assertEquals(36.5460, mapa.getDoubleExtra("latitud", 0), 1e-9);
        // Turned, the map is made again from its saved state and still shows the centre.
        MapaSimpleFragment girado = Robolectric.buildActivity(MapaSimpleFragment.class, mapa).setup().recreate().get();
        // The marker is looked for as a Button titled with the centre's name, through
        // ComerciosTest.boton.
        Host.espera(() -> boton(girado.getWindow().getDecorView(), "Polideportivo Municipal") != null);
    }

    @Test
    public void galleryOpensOnTheTappedImage() {
        AgendaActivity agenda = abreAgenda();
        fila(agenda.findViewById(R.id.recycler_agenda), 1).findViewById(R.id.card_evento).performClick();
        AgendaDetalleActivity detalle = Host.abre(AgendaDetalleActivity.class);
        // The carousel layout wraps a ViewPager as its first child, and that pager holds the image
        // pages.
        ViewPager carrusel = (ViewPager) ((ViewGroup) detalle.findViewById(R.id.carousel_imagenes)).getChildAt(0);
        carrusel.setCurrentItem(1);
        coloca(carrusel);

        Intent galeria = null;
        // A ViewPager's child order need not follow page index, so every child is tapped and only
        // the Intent whose url ends in playa1.jpg is kept.
        for (int i = 0; i < carrusel.getChildCount(); i++) {
            carrusel.getChildAt(i).performClick();
            Intent pedida = shadowOf(detalle).getNextStartedActivity();
            if (pedida.getStringExtra("url").endsWith("/playa1.jpg")) {
                galeria = pedida;
            }
        }
        ImageFullActivity imagenes = Host.inicia(ImageFullActivity.class, galeria);
        ViewPager visor = imagenes.findViewById(R.id.vw_pager);
        // The viewer opens on index 1 of its two images, the page that was tapped, rather than on
        // the first one.
        assertEquals(1, visor.getCurrentItem());
        assertEquals(2, visor.getAdapter().getCount());
    }

    @Test
    public void webPageCarriesTokenAndLanguageAndEndsOnSuccessFailureOrBack() {
        // Logging in first gives DatosGenerales a citizen token for the secured page to send.
        Host.arrancaComo("CIU0001", "Prueba123!");
        Intent intent = new Intent(Host.app(), WebViewActivity.class);
        intent.putExtra("url", Host.server.webBase() + "legal/privacidad");
        // secured and gestionIdioma are the extras checked below to produce the Authorization and
        // Accept-Language headers.
        intent.putExtra("secured", true);
        intent.putExtra("gestionIdioma", true);
        WebViewActivity pagina = Host.inicia(WebViewActivity.class, intent);
        WebView web = pagina.findViewById(R.id.web_view);
        assertFalse(DatosGenerales.getTokenCiudadano().isEmpty());
        assertEquals(DatosGenerales.getTokenCiudadano(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("es-ES", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));

        // A link the page follows loads with the same headers; the engine keeps both pages, and
        // Back walks them first, then closes.
        shadowOf(web).pushEntryToHistory(Host.server.webBase() + "legal/privacidad");
        // Calling the WebViewClient directly is how the test makes the page follow a link;
        // pushEntryToHistory fills the history before and after it by hand.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Host.server.webBase() + "legal/accesibilidad");
        shadowOf(web).pushEntryToHistory(Host.server.webBase() + "legal/accesibilidad");
        assertEquals(Host.server.webBase() + "legal/accesibilidad", shadowOf(web).getLastLoadedUrl());
        assertEquals("es-ES", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        // The first Back moves back one page instead of finishing, counted once by
        // getGoBackInvocations.
        atras(pagina);
        assertFalse(pagina.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        atras(pagina);
        assertTrue(pagina.isFinishing());

        // A new activity from the same Intent; a URL of the form pasarela/id/success ends a
        // payment with a dialog whose positive button leads to MisBonosActivity.
        WebViewActivity pago = Host.inicia(WebViewActivity.class, intent);
        WebView webPago = pago.findViewById(R.id.web_view);
        shadowOf(webPago).getWebViewClient().shouldOverrideUrlLoading(webPago, Host.server.webBase() + "pasarela/PG1/success");
        AlertDialog exito = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pago.getString(R.string.ver_mis_bonos), exito.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        exito.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> !exito.isShowing());
        assertEquals(MisBonosActivity.class.getName(), shadowOf(pago).getNextStartedActivity().getComponent().getClassName());

        // With origen set to cursos, the same kind of success URL leads to MisCursosActivity
        // instead; the extra stays on intent for the failure case too.
        intent.putExtra("origen", "cursos");
        WebViewActivity curso = Host.inicia(WebViewActivity.class, intent);
        WebView webCurso = curso.findViewById(R.id.web_view);
        shadowOf(webCurso).getWebViewClient().shouldOverrideUrlLoading(webCurso, Host.server.webBase() + "pasarela/PG2/success");
        AlertDialog exitoCurso = ShadowAlertDialog.getLatestAlertDialog();
        exitoCurso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> !exitoCurso.isShowing());
        assertEquals(MisCursosActivity.class.getName(), shadowOf(curso).getNextStartedActivity().getComponent().getClassName());

        WebViewActivity fallo = Host.inicia(WebViewActivity.class, intent);
        WebView webFallo = fallo.findViewById(R.id.web_view);
        // A failure URL shows the operacion_error toast and finishes the activity.
        shadowOf(webFallo).getWebViewClient().shouldOverrideUrlLoading(webFallo, Host.server.webBase() + "pasarela/PG3/failure");
        assertEquals(fallo.getString(R.string.operacion_error), ShadowToast.getTextOfLatestToast());
        assertTrue(fallo.isFinishing());
    }

    @Test
    public void mobilityNotificationOpensThePortal() {
        Bundle aviso = new Bundle();
        aviso.putString("type", "notificacionKapsch");
        aviso.putString("id", "7");
        // The notification bundle is set before the app starts, so startup can find it.
        DatosGenerales.setBUNDLE_NOTIFICACION(aviso);
        Host.arrancaApp();
        WebViewSmartmobilityActivity portal = Host.abre(WebViewSmartmobilityActivity.class);
        // The portal URL is the origin saved in setUp plus /smartmobility/?lang=es.
        assertEquals(Host.server.origin() + "/smartmobility/?lang=es",
                shadowOf((WebView) portal.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Once the portal has opened, the stored notification bundle has been cleared to null.
        assertEquals(null, DatosGenerales.getBUNDLE_NOTIFICACION());
    }

    @Test
    public void emergenciesScreenShowsTheCityNumbers() {
        EmergenciasActivity emergencias = Host.inicia(EmergenciasActivity.class, new Intent(Host.app(), EmergenciasActivity.class));
        assertEquals("112", texto(emergencias, R.id.txt_tlf_emergencias));
        assertEquals("+34 600 000 000", texto(emergencias, R.id.txt_tlf_urgencias));
    }

    // ---- helpers ----

    private static AgendaActivity abreAgenda() {
        pulsaSeccion(Host.arrancaApp(), "Agenda");
        AgendaActivity agenda = Host.abre(AgendaActivity.class);
        RecyclerView eventos = agenda.findViewById(R.id.recycler_agenda);
        // Callers count rows right away, so the agenda is returned only after its first adapter
        // exists.
        Host.espera(() -> eventos.getAdapter() != null);
        return agenda;
    }

    /** Taps the agenda's subsection chip of that name and waits for the list it filters. */
    private static void chip(AgendaActivity agenda, String nombre) {
        RecyclerView eventos = agenda.findViewById(R.id.recycler_agenda);
        // Compared by identity: the filtered list arrives as a new adapter, so while the same
        // object is still set the search has not landed.
        RecyclerView.Adapter<?> antes = eventos.getAdapter();
        chipDe(agenda.findViewById(R.id.recycler_tipos_agenda), nombre);
        Host.espera(() -> eventos.getAdapter() != antes);
    }

    /** Taps the chip of that name in a row of chips. */
    static void chipDe(RecyclerView chips, String nombre) {
        // Walks the chip rows in order and taps the first whose text equals nombre exactly.
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            Button b = fila(chips, i).findViewById(R.id.btn_ambito);
            if (nombre.equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        // A missing chip fails the test with its name instead of tapping nothing and letting a
        // later count fail for an unclear reason.
        throw new AssertionError("no chip " + nombre);
    }

    /** Today plus n days, as the app writes dates (dd-MM-yyyy). */
    static String dia(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        // Uses the default time zone and locale, as Calendar.getInstance does, so dia(0) is today
        // on the machine running the tests.
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    private static void atras(android.app.Activity a) {
        // Only the key-down event is sent, straight to onKeyDown, where the activity handles Back;
        // no key-up follows.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
