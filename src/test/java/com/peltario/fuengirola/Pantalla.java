package com.peltario.fuengirola;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltario.fuengirola.activities.MainActivity;
import com.peltario.fuengirola.adapters.BotonesAdapter;
import com.peltario.fuengirola.webservices.modelos.Seccion;

/**
 * For the tests: what a user does on a screen and reads from it, and the records the stand-in
 * server keeps.
 */
public final class Pantalla {

    private Pantalla() {
    }

    /** Taps the main menu's button for the section of that name. */
    public static void pulsaSeccion(MainActivity main, String nombre) {
        seccion(main, nombre).performClick();
    }

    /** The main menu's button for the section of that name, scrolled into view. */
    public static View seccion(MainActivity main, String nombre) {
        RecyclerView botones = main.findViewById(R.id.recycler_botones);
        Host.espera(() -> botones.getAdapter() != null);
        int posicion = 0;
        for (Seccion s : ((BotonesAdapter) botones.getAdapter()).recyclerList) {
            if (nombre.equals(s.nombre)) {
                break;
            }
            posicion++;
        }
        return fila(botones, posicion).findViewById(R.id.boton);
    }

    /** The row at that position, laid out as a tall screen would show it. */
    public static View fila(RecyclerView lista, int posicion) {
        lista.scrollToPosition(posicion);
        coloca(lista);
        Host.espera(() -> lista.findViewHolderForAdapterPosition(posicion) != null);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** Lays the view out as a tall screen would show it. */
    public static void coloca(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The text a view of the screen shows. */
    public static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text into a field of the screen, in place of what it held. */
    public static void escribe(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** The server's record in that collection whose field holds that value, or null. */
    public static JsonObject buscar(String coleccion, String campo, String valor) {
        for (JsonElement e : Host.server.lista(coleccion)) {
            if (e.getAsJsonObject().has(campo) && valor.equals(e.getAsJsonObject().get(campo).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The server's record of that citizen, or null. */
    public static JsonObject ciudadano(String id) {
        return buscar("ciudadanos", "idCiudadano", id);
    }
}
