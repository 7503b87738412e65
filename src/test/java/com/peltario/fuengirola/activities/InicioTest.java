/*
 * Tests start-up and the main menu. They cover guest and registered starts and the launcher's
 * blocking dialogs, both for a rooted phone (set through the build tags) and for an older
 * installed version. They also check which screen each menu section and footer button starts for a
 * guest and for a citizen. Further cases cover the refusals for unmanaged and private sections and
 * the second back press that exits. toca drains the activities already started, taps the inner
 * view, runs the main looper and returns the intent the tap started, or null.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.seccion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    @Test
    public void guestStartReachesTheMainMenu() {
        MainActivity main = Host.arrancaApp();
        // A guest start counts as done once the static botonesMain is set, and modoPrivado stays
        // false.
        Host.espera(() -> com.peltario.fuengirola.VariablesGlobales.DatosGenerales.botonesMain != null);
        assertTrue(!MainActivity.modoPrivado);
    }

    @Test
    public void registeredStartReachesThePrivateMenu() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        // A registered start sets modoPrivado and leaves a card in SplashActivity.tarjeta.
        Host.espera(() -> MainActivity.modoPrivado);
        assertTrue(SplashActivity.tarjeta != null);
    }

    // ---- the gates ----

    /** Opens the launcher and waits for the start-up's blocking dialog. */
    private static AlertDialog dialogoDelArranque() {
        // Starts CargaInicialActivity with the package's launch intent, as a tap on the launcher
        // would.
        Host.inicia(CargaInicialActivity.class, Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Host.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rootedPhoneIsStoppedAtTheRootDialog() {
        // With "test-keys" build tags, the start shows a dialog that cannot be cancelled, and no
        // screen is started.
        ShadowBuild.setTags("test-keys");
        AlertDialog dialogo = dialogoDelArranque();
        assertEquals("Terminal rooteado", shadowOf(dialogo).getTitle().toString());
        assertTrue(!shadowOf(dialogo).isCancelable());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void olderVersionGetsTheUpdateDialogThatOpensTheStore() {
        // An install older than the config's VERSION_ANDROID (40).
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionCode = 39;
        // Version 39 is below the configured 40, so the start shows the update dialog.
        AlertDialog dialogo = dialogoDelArranque();
        assertEquals(Host.app().getString(R.string.actualice_la_aplicacion), shadowOf(dialogo).getTitle().toString());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent tienda = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("market://details?id=" + Host.app().getPackageName(), tienda.getDataString());
    }

    // ---- the main menu ----

    /** Taps the view as a finger does (BotonMenu and BotonPie take taps on their inner layout) and returns the screen it starts, or null. */
    private static Intent toca(View boton, int interior) {
        // Each call removes one recorded intent, so once the loop ends, the next started activity
        // can only be the one the tap starts.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // drop what the start left
        }
        boton.findViewById(interior).performClick();
        // Runs the work the click posted, so any start is recorded before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static Intent tocaSeccion(MainActivity main, String nombre) {
        // Menu sections take taps on their view_principal child.
        return toca(seccion(main, nombre), R.id.view_principal);
    }

    @Test
    public void guestMenuSectionsOpenTheirScreensAndPrivateOnesAreRefused() {
        MainActivity main = Host.arrancaApp();

        Intent agenda = tocaSeccion(main, "Agenda");
        assertEquals(AgendaActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals("Agenda", agenda.getStringExtra("titulo"));
        assertEquals(1, agenda.getIntExtra("idSeccion", 0));
        // The start date begins with today in day-month-year form, so whatever follows it is not
        // checked.
        assertTrue(agenda.getStringExtra("fechaInicio").startsWith(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));

        Intent actualidad = tocaSeccion(main, "Actualidad");
        // Actualidad reuses AgendaActivity and tells it apart with idSeccion 2.
        assertEquals(AgendaActivity.class.getName(), actualidad.getComponent().getClassName());
        assertEquals(2, actualidad.getIntExtra("idSeccion", 0));
        assertEquals(NoticiasActivity.class.getName(), tocaSeccion(main, "Noticias").getComponent().getClassName());
        assertEquals(ComerciosBeneficiosActivity.class.getName(), tocaSeccion(main, "Comercios y beneficios").getComponent().getClassName());
        Intent centros = tocaSeccion(main, "Instalaciones deportivas");
        assertEquals(CategoriaCentroActivity.class.getName(), centros.getComponent().getClassName());
        // The sports facilities open CategoriaCentroActivity with scope "DEP" and the section name
        // as category.
        assertEquals("DEP", centros.getStringExtra("idAmbito"));
        assertEquals("Instalaciones deportivas", centros.getStringExtra("categoria"));

        // UNI fetches its content first, then opens the detail.
        seccion(main, "El Ayuntamiento").findViewById(R.id.view_principal).performClick();
        Intent[] unico = new Intent[1];
        Host.espera(() -> (unico[0] = shadowOf(Host.app()).getNextStartedActivity()) != null);
        assertEquals(ContenidosDetalleActivity.class.getName(), unico[0].getComponent().getClassName());
        assertEquals("El Ayuntamiento", unico[0].getStringExtra("titulo"));
        // The detail receives one image and the content id CT0005.
        assertEquals(1, unico[0].getStringArrayExtra("imagenes").length);
        assertEquals("CT0005", unico[0].getStringExtra("id"));

        // DEE: the external app is not installed, so its store page.
        assertEquals("market://details?id=org.example.empleo", tocaSeccion(main, "Empleo").getDataString());
        Intent contenidos = tocaSeccion(main, "Turismo");
        assertEquals(ContenidosActivity.class.getName(), contenidos.getComponent().getClassName());
        // Turismo opens the content list with section id 18 and its title.
        assertEquals(18, contenidos.getIntExtra("seccionId", -1));
        assertEquals("Turismo", contenidos.getStringExtra("tituloContenidos"));
        Intent enlace = tocaSeccion(main, "Sede electrónica");
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        // The e-government link opens the web base plus "sede" with ACTION_VIEW.
        assertEquals(Host.server.webBase() + "sede", enlace.getDataString());

        // Rutas starts nothing and shows the codigo_no_gestionado toast.
        assertNull(tocaSeccion(main, "Rutas"));
        assertEquals(main.getString(R.string.codigo_no_gestionado), ShadowToast.getTextOfLatestToast());

        // For a guest, private sections are dimmed to 0.4 alpha while public ones stay at 1;
        // tapping a dimmed one starts nothing and asks the user to log in.
        assertEquals(0.4f, seccion(main, "Cursos y talleres").getAlpha(), 0);
        assertEquals(1f, seccion(main, "Agenda").getAlpha(), 0);
        assertNull(tocaSeccion(main, "Cursos y talleres"));
        assertEquals(main.getString(R.string.necesitas_estar_logado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void citizenMenuOpensThePrivateSections() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        TextView avisos = main.findViewById(R.id.txt_num_notificaciones);
        Host.espera(() -> "2".contentEquals(avisos.getText())); // the unread ones of the seed's three

        // The same section is at full alpha for a citizen.
        assertEquals(1f, seccion(main, "Cursos y talleres").getAlpha(), 0);
        assertEquals(CursosActivity.class.getName(), tocaSeccion(main, "Cursos y talleres").getComponent().getClassName());
        Intent compra = tocaSeccion(main, "Compra de bonos");
        assertEquals(VentaActivity.class.getName(), compra.getComponent().getClassName());
        assertEquals("DEP", compra.getStringExtra("idAmbito"));
        assertEquals(MisBonosActivity.class.getName(), tocaSeccion(main, "Mis bonos").getComponent().getClassName());
        assertEquals(MiTarjetaActivity.class.getName(), tocaSeccion(main, "Mi tarjeta").getComponent().getClassName());
        assertEquals(IncidenciasMunicipioActivity.class.getName(), tocaSeccion(main, "Incidencias").getComponent().getClassName());
        Intent mascotas = tocaSeccion(main, "Mis mascotas");
        assertEquals(MisMascotasActivity.class.getName(), mascotas.getComponent().getClassName());
        assertEquals("Mis mascotas", mascotas.getStringExtra("titulo"));
        Intent reservas = tocaSeccion(main, "Reserva de pistas");
        assertEquals(WebViewActivity.class.getName(), reservas.getComponent().getClassName());
        // The booking URL carries the citizen id and document as the first parameters; whatever
        // follows the last "&" is not checked.
        assertTrue(reservas.getStringExtra("url").startsWith(Host.server.webBase() + "wb/reservas?c=CIU0001&d=12345678Z&"));
        Intent citas = tocaSeccion(main, "Cita previa");
        assertEquals(WebViewCitasActivity.class.getName(), citas.getComponent().getClassName());
        assertEquals(Host.server.webBase() + "citas", citas.getStringExtra("url"));
        // Cita previa opens the appointments web view with the web base plus "citas" and id 16.
        assertEquals(16, citas.getIntExtra("id", 0));

        assertNull(tocaSeccion(main, "Pago con QR"));
        TextView proximamente = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Pago con QR starts nothing and shows a dialog whose message is disponible_proximamente.
        assertEquals(main.getString(R.string.disponible_proximamente), proximamente.getText().toString());

        // The footer's card button goes to the card hub for a citizen.
        assertEquals(MiTarjetaActivity.class.getName(), toca(main.findViewById(R.id.btn_mi_tarjeta), R.id.btn_layout).getComponent().getClassName());
    }

    @Test
    public void guestFooterLeadsToLoginAndFavourites() {
        MainActivity main = Host.arrancaApp();
        // For a guest, home starts nothing, the card button leads to login and the
        // btn_mis_bonos_pie button leads to favourites.
        assertNull(toca(main.findViewById(R.id.btn_home), R.id.btn_layout));
        assertEquals(LoginActivity.class.getName(), toca(main.findViewById(R.id.btn_mi_tarjeta), R.id.btn_layout).getComponent().getClassName());
        assertEquals(FavoritosActivity.class.getName(), toca(main.findViewById(R.id.btn_mis_bonos_pie), R.id.btn_layout).getComponent().getClassName());
    }

    @Test
    public void secondBackExits() {
        MainActivity main = Host.arrancaApp();
        main.onBackPressed();
        // The first back press only shows the toast and leaves the screen open; the second one
        // finishes it.
        assertEquals(main.getString(R.string.pulsa_de_nuevo_para_salir), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
