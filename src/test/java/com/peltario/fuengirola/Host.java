package com.peltario.fuengirola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.activities.CargaInicialActivity;
import com.peltario.fuengirola.activities.MainActivity;
import com.peltario.fuengirola.activities.SplashActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.CityServer;

/**
 * The host's part, for the tests and the start: the stand-in city server on this machine, a phone
 * that isn't rooted, a fresh process's globals, and starting the screens the app asks Android for.
 */
public final class Host {

    public static CityServer server;

    private Host() {
    }

    /** Starts the stand-in server and points the app's prefs urlApi/urlBase/urlOrigen at it. */
    public static CityServer arranca() throws Exception {
        server = CityServer.start();
        ShadowBuild.setTags("release-keys");
        // Android creates the manifest's providers as the process starts.
        Robolectric.setupContentProvider(PicassoProvider.class, app().getPackageName() + ".com.squareup.picasso");
        procesoNuevo();
        prefs().edit().putString("urlApi", server.apiBase()).putString("urlBase", server.webBase())
                .putString("urlOrigen", server.origin()).commit();
        DatosGenerales.API_SEL = server.apiBase();
        DatosGenerales.BASE_SEL = server.webBase();
        return server;
    }

    /** A new process's globals: the app's own credentials, no session, no menu; the prefs are kept. */
    public static void procesoNuevo() {
        DatosGenerales.setTOKEN_APP("");
        DatosGenerales.setToken("");
        DatosGenerales.setUSER_APP(BuildConfig.apiUser);
        DatosGenerales.setPASS_APP(BuildConfig.apiPass);
        DatosGenerales.botonesMain = null;
        SplashActivity.ciudadano = null;
        SplashActivity.tarjeta = null;
        MainActivity.modoPrivado = false;
        MainActivity.screenWidth = 0;
    }

    public static void para() {
        if (server != null) {
            server.stop();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.preferences_file), Context.MODE_PRIVATE);
    }

    /** Runs the main looper, clock included, until the condition holds; the app's calls run on real threads. */
    public static void espera(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 30000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start a screen of that class, and starts it as Android would. */
    public static <T extends Activity> T abre(Class<T> clase) {
        return inicia(clase, pedido(clase));
    }

    /** Waits for the next screen the app asks Android for, of that class, and returns that request. */
    public static Intent pedido(Class<? extends Activity> clase) {
        Intent[] intent = new Intent[1];
        espera(() -> {
            for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
                if (i.getComponent() != null && clase.getName().equals(i.getComponent().getClassName())) {
                    intent[0] = i;
                    return true;
                }
            }
            return false;
        });
        return intent[0];
    }

    /** Opens the app from its launcher, as a tap on its icon does, and follows it to the main menu. */
    public static MainActivity arrancaApp() {
        Intent lanzador = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        inicia(CargaInicialActivity.class, lanzador);
        if (!prefs().getString("idCiudadano", "").isEmpty()) {
            abre(SplashActivity.class);
        }
        MainActivity main = abre(MainActivity.class);
        // The sections load on a thread of their own; the start is over once the menu shows them.
        RecyclerView botones = main.findViewById(R.id.recycler_botones);
        espera(() -> botones.getAdapter() != null);
        return main;
    }

    /** The start with a citizen's saved credentials, as a login leaves them. */
    public static MainActivity arrancaComo(String idCiudadano, String pass) {
        prefs().edit().putString("idCiudadano", idCiudadano).putString("pass", pass).commit();
        return arrancaApp();
    }

    /** Starts a screen as Android does for the given intent. */
    public static <T extends Activity> T inicia(Class<T> clase, Intent intent) {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }
}
