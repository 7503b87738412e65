/*
 * Shows a web page in a WebView that stays hidden until a page finishes loading, taking the
 * address, title and flags from the launching Intent. Requests carry headers built by getCabecera:
 * the citizen token as Authorization when the secured extra is set, and an Accept-Language value
 * when gestionIdioma is set. Every link the page follows is reloaded here by
 * shouldOverrideUrlLoading with headers rebuilt for the target. The token is dropped when the
 * target's origin matches neither the starting url nor the reservations base url. The back key
 * walks the WebView history and closes the activity once there is none, and two special addresses
 * also close it.
 */
package com.peltario.fuengirola.activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

import java.util.HashMap;

public class WebviewReservasActivity extends AppCompatActivity {
    private WebView webView;
    private String url;
    /**
     * secured and gestionIdioma come from Intent extras and default to false, so without those
     * extras requests go out with no Authorization and no Accept-Language header.
     */
    private boolean secured = false;
    private boolean gestionIdioma = false;
    private String origen = "";

    private Toolbar toolbar;
    private Pie mPie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_reservas);

        String titulo = getIntent().getStringExtra("titulo");
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, Funciones.stringNullOrEmpty(titulo) ? "" : titulo);

        url = getIntent().getStringExtra("url");
        secured = getIntent().getBooleanExtra("secured", false);
        gestionIdioma = getIntent().getBooleanExtra("gestionIdioma", false);
        origen = getIntent().getStringExtra("origen") != null ? getIntent().getStringExtra("origen") : "";

        // La vista se muestra cuando termina de cargar la página
        webView = findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        Log.wtf("prueba", "url: " + url);
        // The first load uses the plain header set; the origin check in getCabecera(String)
        // applies only to later navigations.
        webView.loadUrl(url, getCabecera());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key: it steps back one page in the WebView history, and it finishes
        // the activity only when that history is empty.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the target here with fresh headers and returning true stops the WebView from
            // loading it again on its own without them. The close checks run after the load has
            // started, so a closing address is still requested once before finish.
            view.loadUrl(url, getCabecera(url));
            Log.wtf("prueba", "url: " + url);

            if (url.endsWith("wb/back")) {
                finish();
            }

            if(url.equals(VariablesGlobales.DatosGenerales.getReservasUrl()+"/salir")){
                finish();
            }

            return true;
        }
    }

    private HashMap<String, String> getCabecera()
    {
        HashMap<String, String> headers = new HashMap<>();

        if (secured)
            headers.put("Authorization", VariablesGlobales.DatosGenerales.getTokenCiudadano());

        if (gestionIdioma)
        {
            if (!Funciones.stringNullOrEmpty(getCabeceraIdioma()))
                headers.put("Accept-Language", getCabeceraIdioma());
        }

        Log.wtf("prueba", "headers: " + headers.keySet().toString());

        return headers;
    }

    private HashMap<String, String> getCabecera(String destino)
    {
        HashMap<String, String> headers = getCabecera();
        if (!mismoOrigen(destino, url) && !mismoOrigen(destino, VariablesGlobales.DatosGenerales.getReservasUrl()))
            headers.remove("Authorization");
        return headers;
    }

    private static boolean mismoOrigen(String destino, String referencia)
    {
        if (destino == null || referencia == null)
            return false;
        Uri a = Uri.parse(destino);
        Uri b = Uri.parse(referencia);
        return a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getPort() == b.getPort();
    }

    private static String getCabeceraIdioma()
    {
        // Maps the app language code to a locale tag. Any other code gives an empty string, which
        // getCabecera treats as no Accept-Language header.
        return VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("es") ? "es-ES" :
                VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("fi") ? "fi-FI" :
                        VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("en") ? "en-US" : "";
    }
}
