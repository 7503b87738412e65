/*
 * Robolectric tests for the two sign-up paths reached from the login screen: a census check
 * followed by full registration, and registration without the census. Fields are filled with
 * Pantalla.escribe and drop-downs with elige. Both registration forms end in aceptaLasCasillas,
 * which shows that the contract box is required and returns the login screen opened afterwards.
 * Each successful path is checked against the last citizen stored on Host.server, read by
 * ultimoCiudadano, and against the login fields, which must hold the new id and the chosen
 * password.
 */
package com.peltario.fuengirola.activities;

import static com.peltario.fuengirola.Pantalla.escribe;
import static com.peltario.fuengirola.Pantalla.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Filterable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    private static LoginActivity pantallaDeLogin() {
        // The user button on the start screen leads to LoginActivity, where both sign-up paths
        // begin.
        Host.arrancaApp().findViewById(R.id.btn_usuario).performClick();
        return Host.abre(LoginActivity.class);
    }

    /** Taps an entry of a drop-down list: its text goes in the field and the list's listener hears the tap. */
    private static void elige(Activity a, int id, int posicion) {
        AutoCompleteTextView campo = a.findViewById(id);
        Host.espera(() -> campo.getAdapter() != null);
        // setText with filter false puts the entry's text in the field without filtering the
        // drop-down again.
        campo.setText(campo.getAdapter().getItem(posicion).toString(), false);
        // The listener is called by hand with no parent or view, and the position is also passed
        // as the id. A listener that reads the parent or view would fail here.
        campo.getOnItemClickListener().onItemClick(null, null, posicion, posicion);
    }

    private static void pulsaAceptar(Activity a) {
        a.findViewById(R.id.btn_aceptar).performClick();
    }

    /** Ticks privacy alone (refused with the contract's own message), then the contract too: on to the login. */
    private static LoginActivity aceptaLasCasillas(Activity registro) {
        ((CheckBox) registro.findViewById(R.id.cb_privacidad)).setChecked(true);
        pulsaAceptar(registro);
        assertEquals(Host.app().getString(R.string.aceptar_contratacion), ShadowToast.getTextOfLatestToast());
        ((CheckBox) registro.findViewById(R.id.cb_contrato)).setChecked(true);
        pulsaAceptar(registro);
        // The login screen opened once the form is accepted is returned for the prefill checks.
        return Host.abre(LoginActivity.class);
    }

    private static JsonObject ultimoCiudadano() {
        JsonArray l = Host.server.lista("ciudadanos");
        // The newest citizen is taken as the last element of the server's list; an empty list
        // throws here.
        return l.get(l.size() - 1).getAsJsonObject();
    }

    @Test
    public void theCensusCheckRefusesEmptyFieldsAndPeopleNotInTheCensus() {
        pantallaDeLogin().findViewById(R.id.btn_nuevo).performClick();
        CompruebaPadronActivity padron = Host.abre(CompruebaPadronActivity.class);
        elige(padron, R.id.et_tipo_documento, 0);
        escribe(padron, R.id.et_documento, "87654321X");
        pulsaAceptar(padron);
        // The birth date is still empty, so the fill-all-fields message appears.
        assertEquals(Host.app().getString(R.string.rellenar_todos_los_campos_continuar), ShadowToast.getTextOfLatestToast());

        escribe(padron, R.id.et_fecha_nacimiento, "16-03-1990");
        pulsaAceptar(padron);
        // With all fields filled, the person is refused as not found in the census.
        Host.espera(() -> "Los datos indicados no constan en el padrón".equals(ShadowToast.getTextOfLatestToast()));
        // Drains every activity started so far; none may be RegistroActivity. An intent without a
        // component is compared as null.
        for (Intent i = shadowOf(Host.app()).getNextStartedActivity(); i != null; i = shadowOf(Host.app()).getNextStartedActivity()) {
            assertNotEquals(RegistroActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    @Test
    public void censusCheckThenRegistrationWithPhotoAndTutorPrefillsTheLogin() {
        pantallaDeLogin().findViewById(R.id.btn_nuevo).performClick();
        CompruebaPadronActivity padron = Host.abre(CompruebaPadronActivity.class);
        elige(padron, R.id.et_tipo_documento, 0);
        escribe(padron, R.id.et_documento, "11223344B");
        // Here the birth date is typed without dashes, unlike the refused case above, and the
        // check goes on to registration.
        escribe(padron, R.id.et_fecha_nacimiento, "02112012");
        pulsaAceptar(padron);

        RegistroActivity registro = Host.abre(RegistroActivity.class);
        // The name comes prefilled and the field is disabled.
        assertEquals("Pablo", texto(registro, R.id.edt_nombre));
        assertFalse(registro.findViewById(R.id.edt_nombre).isEnabled());
        pulsaAceptar(registro);
        // Pressing accept with the other fields empty gives the general fill-all-fields message.
        assertEquals(Host.app().getString(R.string.rellenar_todos_los_campos), ShadowToast.getTextOfLatestToast());

        escribe(registro, R.id.edt_direccion, "Calle Sol 3");
        escribe(registro, R.id.edt_ciudad, "Villamar");
        escribe(registro, R.id.edt_codigopostal, "29640");
        escribe(registro, R.id.edt_email, "pablo.diaz@correo.example");
        escribe(registro, R.id.edt_email_repetir, "pablo.diaz@correo.example");
        escribe(registro, R.id.edt_telefono, "600333444");
        escribe(registro, R.id.edt_pass, "Nueva123!");
        escribe(registro, R.id.edt_repetir_pass, "Nueva123!");
        elige(registro, R.id.act_sexo, 0);
        elige(registro, R.id.act_pais, 0);
        elige(registro, R.id.act_tipo_tutor, 1);
        escribe(registro, R.id.edt_nombre_tutor, "Ana");
        escribe(registro, R.id.edt_apellidos_tutor, "Díaz Romero");
        escribe(registro, R.id.edt_fecha_nacimiento_tutor, "10-05-1980");
        elige(registro, R.id.act_tipo_documento_tutor, 0);
        escribe(registro, R.id.edt_documento_tutor, "44556677C");

        registro.findViewById(R.id.btn_anadir_foto).performClick();
        ShadowActivity sRegistro = shadowOf(registro);
        // The photo button asks for permissions; the request code and permission names are taken
        // from that request.
        ShadowActivity.PermissionsRequest pide = sRegistro.getLastRequestedPermission();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting in the shadow app does not call the screen's handler, so
        // onRequestPermissionsResult is called by hand with both results granted.
        registro.onRequestPermissionsResult(pide.requestCode, pide.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camara = sRegistro.getNextStartedActivityForResult().intent;
        // The camera result is a 160 by 120 bitmap under the "data" extra, with RESULT_OK.
        sRegistro.receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        // The condition is that btn_aceptar is enabled after the photo result; only then are the
        // boxes ticked.
        Host.espera(() -> registro.findViewById(R.id.btn_aceptar).isEnabled());

        LoginActivity login = aceptaLasCasillas(registro);
        JsonObject nuevo = ultimoCiudadano();
        assertEquals("11223344B", nuevo.get("documento").getAsString());
        assertEquals("Ana", nuevo.getAsJsonObject("tutor").get("nombre").getAsString());
        // The stored photo must not be empty, which shows the image was sent with the record.
        assertFalse(nuevo.get("foto").getAsString().isEmpty());
        // The login form holds the id the server gave the new citizen and the password chosen in
        // the form.
        assertEquals(nuevo.get("idCiudadano").getAsString(), texto(login, R.id.et_username));
        assertEquals("Nueva123!", texto(login, R.id.et_pass));
    }

    @Test
    public void registrationWithoutCensusPrefillsTheLogin() {
        pantallaDeLogin().findViewById(R.id.btn_anonimo).performClick();
        RegistroAnonimoActivity registro = Host.abre(RegistroAnonimoActivity.class);
        escribe(registro, R.id.edt_nombre, "Emma");
        escribe(registro, R.id.edt_apellidos, "Laine");
        // Entry 1 of the document-type list is chosen here; the census path uses entry 0.
        elige(registro, R.id.act_tipo_documento, 1);
        escribe(registro, R.id.edt_documento, "FP1234567");
        AutoCompleteTextView pais = registro.findViewById(R.id.act_pais);
        Host.espera(() -> pais.getAdapter() != null);
        ((Filterable) pais.getAdapter()).getFilter().filter("Fra");
        Host.espera(() -> pais.getAdapter().getCount() == 1);
        elige(registro, R.id.act_pais, 0);
        escribe(registro, R.id.edt_codigopostal, "29640");
        escribe(registro, R.id.edt_email, "emma.laine@correo.example");
        escribe(registro, R.id.edt_email_repetir, "emma.laine@correo.example");
        escribe(registro, R.id.edt_telefono, "611444555");
        escribe(registro, R.id.edt_pass, "Sauna2024#");
        escribe(registro, R.id.edt_repetir_pass, "Sauna2024#");
        elige(registro, R.id.act_sexo, 1);
        LoginActivity login = aceptaLasCasillas(registro);
        JsonObject nuevo = ultimoCiudadano();
        assertEquals("FP1234567", nuevo.get("documento").getAsString());
        assertEquals("FR", nuevo.get("pais").getAsString());
        assertEquals(nuevo.get("idCiudadano").getAsString(), texto(login, R.id.et_username));
        assertEquals("Sauna2024#", texto(login, R.id.et_pass));
    }
}
