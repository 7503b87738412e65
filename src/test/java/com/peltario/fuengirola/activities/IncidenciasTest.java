/*
 * Tests the incident flows. A report is sent from the Incidencias section with a camera photo,
 * typed fields and a fixed GPS fix, and the test checks the record that Host.server then lists.
 * Other tests check the form's refusals when the photo, the description or the type is missing.
 * One test checks that granting the camera after denying location opens the camera without asking
 * for location again. The last one opens the list and a detail with its state history from the
 * card hub. abreFormulario logs in and opens the form, eligeTipo picks a type through the
 * autocomplete popup, and png builds the bytes a gallery image returns.
 */
package com.peltario.fuengirola.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.Pantalla;
import com.peltario.fuengirola.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** V1 report an incident, V2 my incidents and the detail, and the rules of the form. */
@RunWith(RobolectricTestRunner.class)
public class IncidenciasTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    @Test
    public void reportsAnIncidentWithACameraPhotoTheTypeAndTheLocation() {
        // The shadow LocationManager is set up before the form opens: GPS is enabled, its last
        // known fix is these coordinates and fine location is granted, so the record can carry
        // them.
        LocationManager lm = Host.app().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.5412);
        fix.setLongitude(-4.6233);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IncidenciasMunicipioActivity form = abreFormulario();

        // Typing "Bache" narrows the types to one entry, and that entry is stored as "Baches y
        // aceras".
        eligeTipo(form, "Bache");
        ((EditText) form.findViewById(R.id.et_descripcion)).setText("Bache profundo en el paso de peatones");
        ((EditText) form.findViewById(R.id.et_direccion)).setText("Calle Sol 4");
        form.findViewById(R.id.btn_camara).performClick();
        ShadowActivity sForm = shadowOf(form);
        // The camera button first asks for permissions; the request's code and permissions are
        // echoed back below as granted.
        ShadowActivity.PermissionsRequest pide = sForm.getLastRequestedPermission();
        // The shadow app is granted the same permissions, so the app's permission state matches
        // the result handed to onRequestPermissionsResult.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.onRequestPermissionsResult(pide.requestCode, pide.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, the form starts the image capture for a result.
        Intent camara = sForm.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // The camera returns a 160x120 bitmap in the "data" extra, and the photo button turns
        // visible once the form has taken it.
        sForm.receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        Host.espera(() -> form.findViewById(R.id.img_btn_foto).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.btn_enviar).performClick();

        // Sending moves on to MisIncidenciasActivity and shows the notificacion_enviada toast.
        Host.abre(MisIncidenciasActivity.class);
        assertEquals(Host.app().getString(R.string.notificacion_enviada), ShadowToast.getTextOfLatestToast());
        JsonArray incidencias = Host.server.lista("incidencias");
        // The newest record is the last one in the server's list.
        JsonObject nueva = incidencias.get(incidencias.size() - 1).getAsJsonObject();
        assertEquals("CIU0001", nueva.get("idCiudadano").getAsString());
        assertEquals("Baches y aceras", nueva.get("tipo").getAsString());
        assertEquals("Bache profundo en el paso de peatones", nueva.get("descripcion").getAsString());
        assertEquals("Calle Sol 4", nueva.get("direccion").getAsString());
        // The coordinates are stored as strings, so they are parsed and compared within 1e-9.
        assertEquals(36.5412, Double.parseDouble(nueva.get("lat").getAsString()), 1e-9);
        assertEquals(-4.6233, Double.parseDouble(nueva.get("lon").getAsString()), 1e-9);
        // The photo is stored as an image name ending in ".png".
        assertTrue(nueva.get("imagen").getAsString().endsWith(".png"));
    }

    @Test
    public void refusesAnIncidentWithoutPhotoDescriptionOrType() {
        IncidenciasMunicipioActivity form = abreFormulario();
        // One message covers both a missing photo and a missing description.
        String falta = Host.app().getString(R.string.primero_imagen_descripcion);

        ((EditText) form.findViewById(R.id.et_descripcion)).setText("Papelera rota");
        // A description but no photo: the form refuses.
        form.findViewById(R.id.btn_enviar).performClick();
        assertEquals(falta, ShadowToast.getTextOfLatestToast());

        // A photo from the gallery, uploaded at once, but the description is emptied.
        form.findViewById(R.id.btn_galeria).performClick();
        Intent galeria = shadowOf(form).getNextStartedActivityForResult().intent;
        // The gallery opens with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        Uri foto = Uri.parse("content://media/external/images/media/7");
        // The content URI is registered with the shadow resolver, so reading it yields the PNG
        // bytes built by png().
        shadowOf(form.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(png()));
        shadowOf(form).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(foto));
        Host.espera(() -> form.findViewById(R.id.img_btn_foto).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.et_descripcion)).setText("");
        form.findViewById(R.id.btn_enviar).performClick();
        // Now there is a photo but the description is empty, so the same message appears.
        assertEquals(falta, ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_descripcion)).setText("Papelera rota");
        form.findViewById(R.id.btn_enviar).performClick();
        // With a photo and a description but no type, a separate message asks for the type.
        assertEquals("Debes escoger un tipo de incidencia", ShadowToast.getTextOfLatestToast());
        // After the three refused sends, the server's list still holds two records.
        assertEquals(2, Host.server.lista("incidencias").size());
    }

    @Test
    public void grantingTheCameraOpensItWithoutAskingForTheLocationAgain() {
        IncidenciasMunicipioActivity form = abreFormulario();
        ShadowActivity sForm = shadowOf(form);
        ShadowActivity.PermissionsRequest ubicacion = sForm.getLastRequestedPermission();
        // Opening the form asks for location at once, and that request is denied here.
        form.onRequestPermissionsResult(ubicacion.requestCode, ubicacion.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        form.findViewById(R.id.btn_camara).performClick();
        ShadowActivity.PermissionsRequest camara = sForm.getLastRequestedPermission();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.onRequestPermissionsResult(camara.requestCode, camara.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The camera starts once its permissions are granted.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sForm.getNextStartedActivityForResult().intent.getAction());
        // The last permission request is still the camera's, so the location was not asked for
        // again after the grant.
        assertEquals(camara.requestCode, sForm.getLastRequestedPermission().requestCode);
    }

    @Test
    public void myIncidentsOpenTheDetailWithItsStateHistory() {
        // Starts from the card screen that TarjetaTest.hub returns.
        MiTarjetaActivity hub = TarjetaTest.hub();
        hub.findViewById(R.id.btn_mis_incidencias).performClick();
        MisIncidenciasActivity lista = Host.abre(MisIncidenciasActivity.class);
        RecyclerView filas = lista.findViewById(R.id.recycler_incidencias);
        Host.espera(() -> filas.getAdapter() != null);
        assertEquals(2, filas.getAdapter().getItemCount());

        View fila = Pantalla.fila(filas, 0);
        assertTrue(((TextView) fila.findViewById(R.id.txt_id_incidencia)).getText().toString().contains("INC0001"));
        fila.findViewById(R.id.btn_detalles).performClick();
        IncidenciaDetalleActivity detalle = Host.abre(IncidenciaDetalleActivity.class);
        RecyclerView historia = detalle.findViewById(R.id.recycler_tracking);
        Host.espera(() -> historia.getAdapter() != null);
        assertEquals("Alumbrado público", ((TextView) detalle.findViewById(R.id.txt_tipo)).getText().toString());
        assertEquals("Farola apagada frente al portal", ((TextView) detalle.findViewById(R.id.txt_descripcion)).getText().toString());
        // The detail's history has three entries, and the third one's state text starts with
        // "TRAMITADA".
        assertEquals(3, historia.getAdapter().getItemCount());
        assertTrue(((TextView) Pantalla.fila(historia, 2).findViewById(R.id.txt_estado)).getText().toString().startsWith("TRAMITADA"));
    }

    private static IncidenciasMunicipioActivity abreFormulario() {
        // The Incidencias section is reached from the menu of a logged-in citizen, so the form
        // opens as CIU0001.
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        Pantalla.pulsaSeccion(main, "Incidencias");
        return Host.abre(IncidenciasMunicipioActivity.class);
    }

    /** Types the start of a type's name and picks the one entry the dropdown then shows. */
    private static void eligeTipo(IncidenciasMunicipioActivity form, String escrito) {
        AutoCompleteTextView tipo = form.findViewById(R.id.act_tipo_incidencia);
        // Waits for the adapter that holds the incident types to load.
        Host.espera(() -> tipo.getAdapter() != null);
        tipo.requestFocus();
        tipo.setText(escrito);
        // Focus comes first, then the text; the wait holds until the adapter's filtered count is
        // exactly one entry.
        Host.espera(() -> tipo.getAdapter().getCount() == 1);
        tipo.showDropDown();
        // The popup is in the private field mPopup, read by reflection for its ListView, which is
        // then measured and laid out at 1080x1000 so a child exists at position 0 to click.
        ListView lista = ((ListPopupWindow) ReflectionHelpers.getField(tipo, "mPopup")).getListView();
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1000);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a 200x150 bitmap as PNG at quality 100.
        Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
