/*
 * Robolectric tests for the payment screens. Each test first calls TarjetaTest.hub(), then opens a
 * history or saved-cards screen and reads what the rows of its RecyclerView show, or what
 * Host.server holds after a change. Rows are read through visibles, which keeps only views that
 * are VISIBLE, so a row that hides a field adds nothing to the list. The two card tests share
 * formasPago, which opens the saved-cards screen with its add form shown, and confirma, which
 * fills that form and returns the latest toast. Every test starts with Host.arranca and ends with
 * Host.para.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.fila;
import static com.peltario.fuengirola.Pantalla.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Purchase, top-up and access histories, and the saved payment cards. */
@RunWith(RobolectricTestRunner.class)
public class PagosTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /** The text of that view in every row that shows it. */
    private static List<String> visibles(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        // Walks every adapter position and reads the view through fila, so the result follows
        // adapter order. A row whose view is GONE or INVISIBLE is left out, so the list can be
        // shorter than getItemCount(). Every row layout must contain the id, or findViewById gives
        // null and the visibility call throws.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = fila(rv, i).findViewById(id);
            if (t.getVisibility() == View.VISIBLE) {
                l.add(t.getText().toString());
            }
        }
        return l;
    }

    private static RecyclerView lista(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // The adapter must be set before it is used, since visibles and the tests call
        // getAdapter() without a null check; this condition is handed to Host.espera before the
        // view is returned.
        Host.espera(() -> rv.getAdapter() != null);
        return rv;
    }

    private static MisFormasPagoActivity formasPago() {
        TarjetaTest.hub();
        MisFormasPagoActivity formas = Host.inicia(MisFormasPagoActivity.class, new Intent(Host.app(), MisFormasPagoActivity.class));
        // btn_add is clicked only after the loading view is GONE, so the add form opens on a
        // loaded screen.
        Host.espera(() -> formas.findViewById(R.id.constraint_cargando).getVisibility() == View.GONE);
        formas.findViewById(R.id.btn_add).performClick();
        return formas;
    }

    private static String confirma(MisFormasPagoActivity formas, String numero, String vencimiento, String cvv) {
        ((EditText) formas.findViewById(R.id.et_numero_tarjeta)).setText(numero);
        ((EditText) formas.findViewById(R.id.et_vencimiento)).setText(vencimiento);
        ((EditText) formas.findViewById(R.id.et_cvv)).setText(cvv);
        formas.findViewById(R.id.btn_confirmar).performClick();
        // If the click shows no new toast, this is still the text of the previous one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static int tarjetas() {
        // Counts the cards stored on Host.server, so a test can check what was saved apart from
        // what the list draws.
        return Host.server.lista("tarjetasPago").size();
    }

    @Test
    public void purchaseHistoryShowsWholeAmountsAndSorts() {
        TarjetaTest.hub().findViewById(R.id.btn_mis_compras).performClick();
        MisComprasActivity compras = Host.abre(MisComprasActivity.class);
        RecyclerView rv = lista(compras, R.id.recycler_compras);
        // The total is the sum of the three amounts: 3.5 + 25 + 40 = 68.5. Whole amounts show with
        // no decimals, as in 25€.
        assertEquals("68.5€", texto(compras, R.id.txt_total));
        assertEquals(Arrays.asList("3.5€", "25€", "40€"), visibles(rv, R.id.txt_importe));

        compras.findViewById(R.id.txt_ordenar).performClick();
        // Choosing btn_final in the sort dialog turns the ascending order above into descending
        // order.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_final).performClick();
        assertEquals(Arrays.asList("40€", "25€", "3.5€"), visibles(rv, R.id.txt_importe));
    }

    @Test
    public void topUpHistoryShowsWholeAmounts() {
        TarjetaTest.hub().findViewById(R.id.btn_mis_recargas).performClick();
        RecyclerView rv = lista(Host.abre(MisRecargasActivity.class), R.id.recycler_recargas);
        assertEquals(Arrays.asList("20€", "10€"), visibles(rv, R.id.txt_importe));
        assertEquals(Arrays.asList("Recarga virtual", "Transporte"), visibles(rv, R.id.txt_nombre));
    }

    @Test
    public void accessesLogListsTheVisitsByDay() {
        TarjetaTest.hub();
        AccesosActivity accesos = Host.inicia(AccesosActivity.class, new Intent(Host.app(), AccesosActivity.class));
        RecyclerView rv = lista(accesos, R.id.recycler_accesos);
        assertEquals(Arrays.asList("Piscina Cubierta", "Piscina Cubierta", "Museo de la Ciudad"), visibles(rv, R.id.txt_descripcion));
        // This only checks that txt_separador is visible in three rows; its text is not compared.
        assertEquals(3, visibles(rv, R.id.txt_separador).size());
    }

    @Test
    public void savedCardsAreListedAddedAndDeleted() {
        MisFormasPagoActivity formas = formasPago();
        RecyclerView rv = lista(formas, R.id.recycler_formas_pago);
        // Only the last four digits of the stored card are shown.
        assertEquals(Arrays.asList("**** **** **** 4242"), visibles(rv, R.id.txt_numero));

        ((CheckBox) formas.findViewById(R.id.cb_contrato)).setChecked(true);
        confirma(formas, "5555555555554444", "1230", "123");
        // Rows are read only once the server holds two cards and the adapter reports two rows.
        Host.espera(() -> tarjetas() == 2 && rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("**** **** **** 4242", "**** **** **** 4444"), visibles(rv, R.id.txt_numero));
        // The brand is read from the second row, which holds the card just added, ending 4444.
        assertEquals("MASTERCARD", ((TextView) fila(rv, 1).findViewById(R.id.txt_marca)).getText().toString());

        fila(rv, 0).findViewById(R.id.btn_eliminar).performClick();
        // The delete goes through a confirmation dialog, and only its positive button is pressed.
        // The result is one card on the server and one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.espera(() -> tarjetas() == 1 && rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aCardNumberThatIsNotSixteenDigitsIsRefused() {
        MisFormasPagoActivity formas = formasPago();
        EditText numero = formas.findViewById(R.id.et_numero_tarjeta);
        // Counts the text watchers on the number field before the form is cancelled and opened
        // again. The equal count afterwards shows that reopening does not attach another
        // formatter.
        int formateadores = shadowOf(numero).getWatchers().size();
        formas.findViewById(R.id.btn_cancelar).performClick();
        formas.findViewById(R.id.btn_add).performClick();
        assertEquals(formateadores, shadowOf(numero).getWatchers().size());

        // With the contract box unticked, even a full 16-digit number is refused with the contract
        // message.
        assertEquals("Debes aceptar las condiciones de contratación", confirma(formas, "4111111111111111", "1230", "123"));
        ((CheckBox) formas.findViewById(R.id.cb_contrato)).setChecked(true);
        // Twelve digits fail the length rule. The field still shows them grouped in fours, 4111
        // 1111 1111, and the server keeps its single card.
        assertEquals("El numero de tarjeta no es correcto", confirma(formas, "411111111111", "1230", "123"));
        assertEquals("4111 1111 1111", numero.getText().toString());
        assertEquals(1, tarjetas());
    }
}
