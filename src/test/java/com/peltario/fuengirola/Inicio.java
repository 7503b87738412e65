/*
 * A single Robolectric test that starts the app from its launcher intent against a local test
 * server and records the main menu. The idCiudadano and pass system properties choose a guest or a
 * logged-in start. The test waits for the menu's sections and images, draws the window into a PNG
 * file, and prints the visible welcome texts and every section button. The finally block stops the
 * server even when a step fails.
 */
package com.peltario.fuengirola;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start (mvn -B test -Dtest=Inicio; not in the normal test run): the app from its
 * launcher to the main menu, against the stand-in server. Prints what the screen shows and writes
 * it to target/inicio.png. -DidCiudadano=.. -Dpass=.. start it with a citizen's saved credentials.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class Inicio {

    @Test
    public void inicia() throws Exception {
        Host.arranca();
        try {
            String id = System.getProperty("idCiudadano", "");
            // An empty idCiudadano, the default, gives the guest start. Otherwise the saved
            // credentials are written first, with an empty pass when none is given.
            MainActivity main = id.isEmpty() ? Host.arrancaApp() : Host.arrancaComo(id, System.getProperty("pass", ""));
            RecyclerView botones = main.findViewById(R.id.recycler_botones);
            Host.espera(() -> botones.getAdapter() != null);
            long fin = System.currentTimeMillis() + 2000;
            Host.espera(() -> System.currentTimeMillis() > fin); // the icons and the header image arrive

            View pantalla = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which comes from the 360 by 760 dp
            // xhdpi screen the qualifiers set.
            Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(imagen));
            try (FileOutputStream png = new FileOutputStream("target/inicio.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
            }

            System.out.println("== " + main.getLocalClassName() + (MainActivity.modoPrivado ? ", private menu" : ", guest menu"));
            for (int vista : new int[] {R.id.txt_bienvenid, R.id.txt_user, R.id.btn_tarjeta_virtual}) {
                TextView texto = main.findViewById(vista);
                if (texto.getVisibility() == View.VISIBLE) {
                    System.out.println(texto.getText());
                }
            }
            for (int i = 0; i < botones.getAdapter().getItemCount(); i++) {
                final int posicion = i;
                // Rows off the screen have no view holder, so each row is scrolled to and waited
                // for before its button is read.
                botones.scrollToPosition(i);
                Host.espera(() -> botones.findViewHolderForAdapterPosition(posicion) != null);
                View boton = botones.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.boton);
                TextView nombre = boton.findViewById(R.id.txt_nombre);
                // A button with alpha below 1 is reported as a dimmed section.
                System.out.println("  [" + nombre.getText() + "]" + (boton.getAlpha() < 1 ? " (dimmed)" : ""));
            }
            System.out.println("== screen: target/inicio.png");
        } finally {
            Host.para();
        }
    }
}
