/*
 * Robolectric tests for the favourites screen in three cases. The first marks an agenda event as
 * favourite, finds it in the list, on the favourites map and in the detail, and deletes it through
 * a confirmation dialog. The second seeds a past event straight into DBFavoritos and checks that a
 * guest's list drops it. The third checks that a single-content section is stored and opened under
 * its content id and adds nothing to the static location list. Before reading rows, each test
 * waits for the screen's loads through the lista helper.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.coloca;
import static com.peltario.fuengirola.Pantalla.fila;
import static com.peltario.fuengirola.Pantalla.pulsaSeccion;
import static com.peltario.fuengirola.Pantalla.texto;
import static com.peltario.fuengirola.activities.CiudadInfoTest.dia;
import static com.peltario.fuengirola.activities.ComerciosTest.boton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.DBFavoritos.DBFavoritos;
import com.peltario.fuengirola.Fragments.MapaFavoritosFragment;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Favourites: list, open, delete, and what the list keeps. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    /**
     * JUnit runs this before every test and runs tearDown after it even when the test fails, so
     * Host.arranca and Host.para always come in pairs.
     */
    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    @Test
    public void favouriteEventOpensWithItsDateAndStaysDeleted() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        pulsaSeccion(main, "Agenda");
        AgendaActivity agenda = Host.abre(AgendaActivity.class);
        RecyclerView eventos = agenda.findViewById(R.id.recycler_agenda);
        Host.espera(() -> eventos.getAdapter() != null);
        // Marks the first agenda row as favourite; that row is the event whose name the favourites
        // list shows below.
        fila(eventos, 0).findViewById(R.id.btn_favorito).performClick();

        // The favourites button is on the main screen, which stays alive under the agenda screen.
        main.findViewById(R.id.btn_favoritos).performClick();
        FavoritosActivity favoritos = Host.abre(FavoritosActivity.class);
        RecyclerView filas = lista(favoritos);
        // Exactly one row: the event just added is the only favourite this user has.
        assertEquals(1, filas.getAdapter().getItemCount());
        assertEquals("Concierto de la Banda Municipal", ((TextView) fila(filas, 0).findViewById(R.id.txt_nombre)).getText().toString());

        favoritos.findViewById(R.id.btn_mapa).performClick();
        // The map fills in later, so the test polls until a button titled with the event's name
        // appears in its window.
        MapaFavoritosFragment mapa = Host.abre(MapaFavoritosFragment.class);
        Host.espera(() -> boton(mapa.getWindow().getDecorView(), "Concierto de la Banda Municipal") != null);

        fila(filas, 0).findViewById(R.id.card_favorito).performClick();
        AgendaDetalleActivity detalle = Host.abre(AgendaDetalleActivity.class);
        // The detail shows the date string built by CiudadInfoTest.dia(1), followed by the start
        // time.
        assertEquals(dia(1) + " 20:30", texto(detalle, R.id.txt_fecha));

        fila(filas, 0).findViewById(R.id.btn_eliminar).performClick();
        // Deleting asks first; the positive button confirms, and the wait lets the dialog close
        // before the checks.
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> !pregunta.isShowing());
        // After confirming, the store has no favourite under id EV0001 and type "agenda", and the
        // adapter is empty too.
        assertNull(new DBFavoritos(favoritos).getFavorito("EV0001", "agenda"));
        assertEquals(0, filas.getAdapter().getItemCount());
    }

    @Test
    public void pastEventsAreDroppedFromAGuestsList() throws Exception {
        Calendar antes = Calendar.getInstance();
        // Three days before now, so the event is already over when the list loads.
        antes.add(Calendar.DAY_OF_MONTH, -3);
        // Seeded without any login, with the id, the type, the name, a null, the past date and the
        // coordinates as strings.
        new DBFavoritos(Host.app()).addFavorito(Host.app(), "EV0004", "agenda", "Festival de jazz", null, antes.getTime(), "36.5180", "-4.6340");

        // arrancaApp starts without credentials, which is the guest case this test covers.
        Host.arrancaApp().findViewById(R.id.btn_favoritos).performClick();
        RecyclerView filas = lista(Host.abre(FavoritosActivity.class));
        // The screen loads twice; a load that reads the database after the first one pruned it lists nothing.
        Host.espera(() -> new DBFavoritos(Host.app()).getFavorito("EV0004", "agenda") == null);
        coloca(filas);
        // Any row that is still laid out must have its card hidden; with no children, the loop
        // checks nothing.
        for (int i = 0; i < filas.getChildCount(); i++) {
            assertEquals(View.GONE, filas.getChildAt(i).findViewById(R.id.card_favorito).getVisibility());
        }
    }

    @Test
    public void singleContentIsStoredUnderItsIdOpensAndIsLeftOffTheMap() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        pulsaSeccion(main, "El Ayuntamiento");
        Host.abre(ContenidosDetalleActivity.class).findViewById(R.id.btn_favorito).performClick();

        main.findViewById(R.id.btn_favoritos).performClick();
        RecyclerView filas = lista(Host.abre(FavoritosActivity.class));
        assertEquals("El Ayuntamiento", ((TextView) fila(filas, 0).findViewById(R.id.txt_nombre)).getText().toString());
        // The static ubicacionesFavoritos list holds no entry after this content favourite is
        // listed.
        assertEquals(0, FavoritosActivity.ubicacionesFavoritos.size());
        fila(filas, 0).findViewById(R.id.card_favorito).performClick();
        // Tapping the card opens the content detail with the content id CT0005 in the "id" extra.
        assertEquals("CT0005", Host.pedido(ContenidosDetalleActivity.class).getStringExtra("id"));
    }

    /** The favourites list once its loads have landed (the screen loads on create and on resume). */
    private static RecyclerView lista(FavoritosActivity favoritos) {
        RecyclerView filas = favoritos.findViewById(R.id.recycler_favoritos);
        Host.espera(() -> filas.getAdapter() != null && favoritos.findViewById(R.id.constraint_cargando).getVisibility() == View.GONE);
        // An extra second of wall-clock time lets the second load land, so the test spends at
        // least 1000 ms here after the overlay hides.
        long fin = System.currentTimeMillis() + 1000;
        Host.espera(() -> System.currentTimeMillis() > fin);
        return filas;
    }
}
