/*
 * Robolectric tests for the stored-profile list. Every test but the last logs in as CIU0001
 * through abrePerfiles, which walks the main menu, card screen and profile list until the list
 * shows one row. Profiles are added through the form that anade fills, and row buttons are driven
 * by pulsaYConfirma, which also accepts the confirmation dialog. Results are checked in the list's
 * row count, in the session token held by DatosGenerales, and in the local store read through
 * DBPerfiles. The last test calls DBHelper.onUpgrade directly instead.
 */
package com.peltario.fuengirola.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.DBPerfiles.DBHelper;
import com.peltario.fuengirola.DBPerfiles.DBPerfiles;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S11 profiles: add, switch, delete from the card screen's "my profiles". */
@RunWith(RobolectricTestRunner.class)
public class PerfilesTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    /** Logged in as CIU0001: main menu, user button, card screen, my profiles (the "Yo" row listed). */
    private static MisPerfilesActivity abrePerfiles() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        // The user button is pressed only after MainActivity.modoPrivado holds.
        Host.espera(() -> MainActivity.modoPrivado);
        main.findViewById(R.id.btn_usuario).performClick();
        Host.abre(MiTarjetaActivity.class).findViewById(R.id.btn_mis_perfiles).performClick();
        MisPerfilesActivity perfiles = Host.abre(MisPerfilesActivity.class);
        // One row is expected at first: the logged-in citizen's own profile.
        Host.espera(() -> filas(perfiles) == 1);
        return perfiles;
    }

    private static RecyclerView lista(MisPerfilesActivity perfiles) {
        return perfiles.findViewById(R.id.recycler_perfiles);
    }

    private static int filas(MisPerfilesActivity perfiles) {
        // Returns -1 rather than 0 while no adapter is set, so a condition on the count is not met
        // by a list that has not been built yet.
        return lista(perfiles).getAdapter() == null ? -1 : lista(perfiles).getAdapter().getItemCount();
    }

    private static void anade(MisPerfilesActivity perfiles, String alias, String login, String pass) {
        perfiles.findViewById(R.id.btn_add).performClick();
        ((EditText) perfiles.findViewById(R.id.et_alias)).setText(alias);
        ((EditText) perfiles.findViewById(R.id.et_login)).setText(login);
        ((EditText) perfiles.findViewById(R.id.et_pass)).setText(pass);
        perfiles.findViewById(R.id.btn_aceptar).performClick();
    }

    /** Presses a row's button and confirms the dialog it asks. */
    private static void pulsaYConfirma(MisPerfilesActivity perfiles, int fila, int boton) {
        // The view holder is looked up by adapter position and is null until that row is laid out.
        // This condition keeps the itemView read below from failing on null.
        Host.espera(() -> lista(perfiles).findViewHolderForAdapterPosition(fila) != null);
        View vista = lista(perfiles).findViewHolderForAdapterPosition(fila).itemView;
        // The button must be visible in that row before it is pressed, so a hidden button fails
        // here instead of being clicked anyway.
        assertEquals(View.VISIBLE, vista.findViewById(boton).getVisibility());
        vista.findViewById(boton).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialogo);
        // Only the positive button is pressed; cancelling is not covered here.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addedProfileIsListedAndTheSessionKeepsItsToken() {
        MisPerfilesActivity perfiles = abrePerfiles();
        String token = DatosGenerales.getTokenCiudadano();

        // The login is typed in lower case here and is still accepted, since the list grows to two
        // rows.
        anade(perfiles, "Javier", "ciu0002", "Clave456$");
        Host.espera(() -> filas(perfiles) == 2);
        // Adding another profile must leave the current session's token unchanged.
        assertEquals(token, DatosGenerales.getTokenCiudadano());
        // The local store also holds two profiles: the current one and the added one.
        assertEquals(2, new DBPerfiles(Host.app()).numeroPerfiles());
    }

    @Test
    public void switchingToAnAddedProfileLoadsThatCitizen() {
        MisPerfilesActivity perfiles = abrePerfiles();
        anade(perfiles, "Javier", "CIU0002", "Clave456$");
        Host.espera(() -> filas(perfiles) == 2);

        pulsaYConfirma(perfiles, 1, R.id.btn_ir);
        // After btn_ir is confirmed, the app passes through SplashActivity and MainActivity again.
        // SplashActivity.ciudadano then holds the citizen that was switched to.
        Host.abre(SplashActivity.class);
        Host.abre(MainActivity.class);
        assertEquals("CIU0002", SplashActivity.ciudadano.getIdCiudadano());
    }

    @Test
    public void deletingAProfileRemovesIt() {
        MisPerfilesActivity perfiles = abrePerfiles();
        anade(perfiles, "Javier", "CIU0002", "Clave456$");
        Host.espera(() -> filas(perfiles) == 2);

        // Row 1 is the added profile and row 0 is the logged-in citizen's own.
        pulsaYConfirma(perfiles, 1, R.id.btn_borrar);
        Host.espera(() -> filas(perfiles) == 1);
        assertEquals(1, new DBPerfiles(Host.app()).numeroPerfiles());
    }

    @Test
    public void wrongPasswordTakenAliasAndKnownCitizenAreRefused() {
        MisPerfilesActivity perfiles = abrePerfiles();

        // Three refusals come in a row, each seen only through its toast: a wrong password, an
        // alias the current profile already uses, and a login for a citizen already listed.
        anade(perfiles, "Javier", "CIU0002", "mala");
        Host.espera(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        anade(perfiles, "Yo", "CIU0002", "Clave456$");
        Host.espera(() -> perfiles.getString(R.string.alias_existe).equals(ShadowToast.getTextOfLatestToast()));
        // The document of the citizen already listed as "Yo".
        anade(perfiles, "Otra", "12345678Z", "Prueba123!");
        Host.espera(() -> perfiles.getString(R.string.perfil_existe).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three attempts stored anything, so only the original profile remains.
        assertEquals(1, new DBPerfiles(Host.app()).numeroPerfiles());
    }

    @Test
    public void upgradeRecreatesTheProfilesTable() {
        new DBPerfiles(Host.app()).addPerfil("Yo", "CIU0001", "Prueba123!");
        DBHelper helper = new DBHelper(Host.app());
        // Upgrading from version 1 to 2 drops the stored profiles, including the one added just
        // before.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(0, new DBPerfiles(Host.app()).numeroPerfiles());
    }
}
