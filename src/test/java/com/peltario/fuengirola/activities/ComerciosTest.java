/*
 * Exercises the shops-and-benefits screen: category chips, the benefit-type picker, the
 * recommended switch, a start-date picker and the search button narrow the list of shop names, and
 * tests follow rows into shop detail, the map's markers and the benefit QR. Each search sets a new
 * list adapter, so categoria and busca keep the current one and give Host.espera the condition
 * that it has changed. Each test runs between Host.arranca and Host.para and opens the screen from
 * MainActivity through abre. vista and boton search a view tree depth-first, and CiudadInfoTest
 * uses boton as well.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.coloca;
import static com.peltario.fuengirola.Pantalla.fila;
import static com.peltario.fuengirola.Pantalla.pulsaSeccion;
import static com.peltario.fuengirola.Pantalla.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.Fragments.MapaFragment;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Shops and benefits: filters, list, map, detail and the benefit QR. */
@RunWith(RobolectricTestRunner.class)
public class ComerciosTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    @Test
    public void benefitSearchLeadsToTheShopAndItsBenefitQr() {
        // This is the only test here started logged in.
        ComerciosBeneficiosActivity comercios = abre(Host.arrancaComo("CIU0001", "Prueba123!"));
        // The unfiltered first search lists these three shops in this order; nombres reads the
        // names row by row.
        assertEquals(List.of("Restaurante La Marina", "Boutique Azahar", "Bolera Costa"), nombres(comercios));

        // The benefit button opens the benefit filters, which eligeTipo and busca then use.
        comercios.findViewById(R.id.btn_beneficio).performClick();
        eligeTipo(comercios, "Regalo");
        busca(comercios);
        assertEquals(List.of("Boutique Azahar"), nombres(comercios));

        fila(lista(comercios), 0).findViewById(R.id.btn_ver).performClick();
        ComerciosBeneficiosDetalleActivity detalle = Host.abre(ComerciosBeneficiosDetalleActivity.class);
        assertEquals("Boutique Azahar", texto(detalle, R.id.txt_titulo));
        RecyclerView beneficios = detalle.findViewById(R.id.recycler_beneficios);
        assertEquals(1, beneficios.getAdapter().getItemCount());
        assertEquals("Pañuelo de regalo", ((TextView) fila(beneficios, 0).findViewById(R.id.txt_titulo)).getText().toString());

        fila(beneficios, 0).findViewById(R.id.card_beneficio).performClick();
        QrActivity qr = Host.abre(QrActivity.class);
        // The QR screen receives the code as an Intent extra equal to the first entry of the
        // server's qrsBeneficio list.
        assertEquals(Host.server.lista("qrsBeneficio").get(0).getAsJsonObject().get("qr").getAsString(), qr.getIntent().getStringExtra("qr"));
    }

    @Test
    public void mapShowsTheShopsAndItsInfoWindowOpensTheDetail() {
        ComerciosBeneficiosActivity comercios = abre(Host.arrancaApp());
        comercios.findViewById(R.id.btn_mapa).performClick();
        MapaFragment mapa = Host.abre(MapaFragment.class);
        View raiz = mapa.getWindow().getDecorView();
        // Markers are Buttons titled with the shop name; the wait covers them appearing after the
        // map has loaded.
        Host.espera(() -> boton(raiz, "Bolera Costa") != null);
        assertTrue(boton(raiz, "Restaurante La Marina") != null);

        boton(raiz, "Bolera Costa").performClick();
        View ventana = mapa.findViewById(R.id.txt_titulo);
        assertEquals("Bolera Costa", ((TextView) ventana).getText().toString());
        // The info window's click listener sits on an ancestor of the title, so the loop climbs
        // parents to the first view that has one.
        while (!ventana.hasOnClickListeners()) {
            ventana = (View) ventana.getParent();
        }
        ventana.performClick();
        ComerciosBeneficiosDetalleActivity detalle = Host.abre(ComerciosBeneficiosDetalleActivity.class);
        assertEquals("Bolera Costa", texto(detalle, R.id.txt_titulo));
    }

    @Test
    public void filtersNarrowByCategoryRecommendationAndType() {
        ComerciosBeneficiosActivity comercios = abre(Host.arrancaApp());
        // Moda leaves only Boutique Azahar; a category chip searches at once, so busca is not
        // needed.
        categoria(comercios, "Moda");
        assertEquals(List.of("Boutique Azahar"), nombres(comercios));

        categoria(comercios, "Todos");
        comercios.findViewById(R.id.btn_beneficio).performClick();
        eligeTipo(comercios, "Descuento");
        ((Switch) comercios.findViewById(R.id.sw_recomendado)).setChecked(true);
        busca(comercios);
        // Descuento together with recommended leaves only Restaurante La Marina.
        assertEquals(List.of("Restaurante La Marina"), nombres(comercios));

        // The gift runs for 25 more days: on a later day no shop offers it.
        ((Switch) comercios.findViewById(R.id.sw_recomendado)).setChecked(false);
        eligeTipo(comercios, "Regalo");
        busca(comercios);
        assertEquals(List.of("Boutique Azahar"), nombres(comercios));
        comercios.findViewById(R.id.btn_fecha_inicio).performClick();
        Dialog calendario = ShadowDialog.getLatestDialog();
        Calendar dia = Calendar.getInstance();
        // Thirty days ahead is past the gift's 25-day run noted above.
        dia.add(Calendar.DAY_OF_MONTH, 30);
        // The picker sits somewhere inside an AppCompat AlertDialog, so vista finds it by class in
        // the dialog's view tree.
        DatePicker selector = (DatePicker) vista(calendario.getWindow().getDecorView(), DatePicker.class);
        selector.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        ((androidx.appcompat.app.AlertDialog) calendario).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> !calendario.isShowing());
        busca(comercios);
        // The picked date is applied by the busca above, which now returns no shops.
        assertEquals(List.of(), nombres(comercios));
    }

    @Test
    public void searchWithNothingToShowSaysSo() {
        ComerciosBeneficiosActivity comercios = abre(Host.arrancaApp());
        comercios.findViewById(R.id.btn_beneficio).performClick();
        // Searching with the benefit filters open but no type chosen shows the
        // seleccione_tipo_beneficio toast.
        comercios.findViewById(R.id.btn_buscar).performClick();
        assertEquals(comercios.getString(R.string.seleccione_tipo_beneficio), ShadowToast.getTextOfLatestToast());

        categoria(comercios, "Ocio");
        eligeTipo(comercios, "Regalo");
        busca(comercios);
        // Ocio with Regalo matches no shop; the adapter is still replaced, so busca's wait ends,
        // and the empty-state text becomes visible.
        assertEquals(0, lista(comercios).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, comercios.findViewById(R.id.txt_vacio).getVisibility());
    }

    // ---- helpers ----

    /** The shops screen from the main menu, once its categories and first search have landed. */
    private static ComerciosBeneficiosActivity abre(MainActivity main) {
        pulsaSeccion(main, "Comercios y beneficios");
        ComerciosBeneficiosActivity comercios = Host.abre(ComerciosBeneficiosActivity.class);
        RecyclerView categorias = comercios.findViewById(R.id.recycler_categoria);
        // Both must be set, as the category row and the first search are delivered separately.
        Host.espera(() -> lista(comercios).getAdapter() != null && categorias.getAdapter() != null);
        return comercios;
    }

    private static RecyclerView lista(ComerciosBeneficiosActivity comercios) {
        return comercios.findViewById(R.id.recycler_comercios);
    }

    /** Taps the category chip of that name, which searches at once. */
    private static void categoria(ComerciosBeneficiosActivity comercios, String nombre) {
        RecyclerView.Adapter<?> antes = lista(comercios).getAdapter();
        CiudadInfoTest.chipDe(comercios.findViewById(R.id.recycler_categoria), nombre);
        Host.espera(() -> lista(comercios).getAdapter() != antes);
    }

    private static void busca(ComerciosBeneficiosActivity comercios) {
        RecyclerView.Adapter<?> antes = lista(comercios).getAdapter();
        comercios.findViewById(R.id.btn_buscar).performClick();
        Host.espera(() -> lista(comercios).getAdapter() != antes);
    }

    /** Opens the benefit-type list and picks the type of that name. */
    private static void eligeTipo(ComerciosBeneficiosActivity comercios, String tipo) {
        comercios.findViewById(R.id.spinner_tipo_beneficio).performClick();
        // The type spinner is a Button that opens a dialog listing the types in a RecyclerView.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        RecyclerView tipos = dialogo.findViewById(R.id.recycler_centros_spinner);
        coloca(tipos);
        for (int i = 0; i < tipos.getAdapter().getItemCount(); i++) {
            TextView t = fila(tipos, i).findViewById(R.id.txt_centro);
            if (tipo.equals(t.getText().toString())) {
                t.performClick();
                // Picking a type writes its name onto the spinner button, checked here before
                // returning.
                assertEquals(tipo, ((Button) comercios.findViewById(R.id.spinner_tipo_beneficio)).getText().toString());
                return;
            }
        }
        // An unknown type fails the test with its name rather than leaving the previous type in
        // place.
        throw new AssertionError("no type " + tipo);
    }

    private static List<String> nombres(ComerciosBeneficiosActivity comercios) {
        RecyclerView filas = lista(comercios);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < filas.getAdapter().getItemCount(); i++) {
            // Each row's txt_nombre gives the shop name, in list order, so tests can compare whole
            // ordered lists.
            l.add(((TextView) fila(filas, i).findViewById(R.id.txt_nombre)).getText().toString());
        }
        return l;
    }

    /** The first view of that class under v. */
    private static View vista(View v, Class<?> clase) {
        // Checks v itself before its children, depth-first, and returns null when no view in the
        // tree matches.
        if (clase.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = vista(((ViewGroup) v).getChildAt(i), clase);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The marker button of that title on the map. */
    static View boton(View v, String titulo) {
        // Only a Button whose text equals titulo exactly matches; the first one in depth-first
        // order is returned, or null, which callers treat as not shown yet.
        if (v instanceof Button && titulo.equals(((Button) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = boton(((ViewGroup) v).getChildAt(i), titulo);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
