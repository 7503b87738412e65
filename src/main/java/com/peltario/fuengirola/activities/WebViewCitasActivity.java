/*
 * Shows an appointment web page from the "url" extra. The first load always sends the citizen
 * token as Authorization, plus Accept-Language when the app language is mapped. The page's
 * requests for device resources are granted only when their origin has the same scheme and host as
 * the starting URL, and denied otherwise. When the "id" extra is 16, a button to MisCitasActivity
 * is shown. Links the page follows are reloaded through MyWebClient without extra headers, and the
 * back key walks the page history before closing.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

import java.util.HashMap;

public class WebViewCitasActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private Pie mPie;
    private Toolbar toolbar;
    public SharedPreferences preferences;
    private String login;
    private String pass;
    private int seccionId;
    private Button btnMisCitas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_citas);

        preferences = getSharedPreferences(getString(R.string.preferences_file), MODE_PRIVATE);

        login = preferences.getString("idCiudadano", "");
        pass = preferences.getString("pass", "");

        mPie = Pie.getPie(this);

        url = getIntent().getStringExtra("url");
        // A missing "id" extra gives 0, which hides the button to the citizen's appointments.
        seccionId = getIntent().getIntExtra("id", 0);

        toolbar = Toolbar.getToolbar(this, getIntent().getStringExtra("titulo"));

        webView = findViewById(R.id.web_view);
        btnMisCitas = findViewById(R.id.btn_mis_citas);
        // Only section id 16 shows the button to MisCitasActivity.
        if (seccionId == 16) {
            btnMisCitas.setVisibility(View.VISIBLE);
        } else {
            btnMisCitas.setVisibility(View.GONE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Permission requests from a different origin are denied. A matching origin is
                // granted every resource it asked for.
                if (esOrigenDeLaSeccion(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        btnMisCitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(WebViewCitasActivity.this, MisCitasActivity.class);
                startActivity(i);
            }
        });

        // With this mode, an HTTPS page does not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebViewClient(new MyWebClient());
        final HashMap<String,String> headers = new HashMap<>();
        // Unlike WebViewActivity, the token is sent here without any check, on the first load
        // only.
        headers.put("Authorization", VariablesGlobales.DatosGenerales.getTokenCiudadano());

        if(!Funciones.stringNullOrEmpty(getCabeceraIdioma())) {
            headers.put("Accept-Language", getCabeceraIdioma());
        }


        // Only header names are logged so the token stays out of the log
        Log.wtf("prueba","headers: " + headers.keySet().toString());
        Log.wtf("prueba","url: " + url);
        webView.loadUrl(url,headers);
    }

    /**
     * Maps the selected app language "es", "fi" or "en" to "es-ES", "fi-FI" or "en-US". Any other
     * language yields "", and the caller then skips the header.
     */
    private static String getCabeceraIdioma(){
        return VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("es")?"es-ES":VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("fi")?"fi-FI":VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("en")?"en-US":"";
    }

    /**
     * Both scheme and host must match, case-insensitively, and the port is not compared. For
     * example, if the starting URL uses https and the origin uses http on the same host, the
     * result is false.
     */
    private boolean esOrigenDeLaSeccion(Uri origen) {
        if (origen == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        return base.getHost() != null && base.getScheme() != null
                && base.getHost().equalsIgnoreCase(origen.getHost())
                && base.getScheme().equalsIgnoreCase(origen.getScheme());
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Follow-on pages are loaded without the Authorization and Accept-Language headers
            // sent on the first load.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK is always consumed. It steps back in the page history when possible and
        // otherwise finishes. All other keys go to the superclass.
        boolean AtrasBloqueado = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if(webView.canGoBack()) {
                        webView.goBack();
                    }
                    else{
                        finish();
                    }
                    AtrasBloqueado = true;
                    break;

                default:
                    break;
            }

        }

        if (AtrasBloqueado) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class clienteWeb extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final HashMap<String,String> headers = new HashMap<>();
            headers.put("Authorization", VariablesGlobales.DatosGenerales.getTokenCiudadano());

            if(!Funciones.stringNullOrEmpty(getCabeceraIdioma())) {
                headers.put("Accept-Language", getCabeceraIdioma());
            }
            if(request.getUrl().toString().contains("tel+")){
                String num_tel = request.getUrl().toString().split("tel+")[1];
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + num_tel));
                startActivity(intent);
            }
            else {
                view.loadUrl(request.getUrl().toString(), headers);
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final HashMap<String,String> headers = new HashMap<>();
            Log.wtf("prueba","url: " + url);
            headers.put("Authorization", VariablesGlobales.DatosGenerales.getTokenCiudadano());

            if(!Funciones.stringNullOrEmpty(getCabeceraIdioma())) {
                headers.put("Accept-Language", getCabeceraIdioma());
            }
            if(url.contains("tel+")){
                String num_tel = url.split("tel+")[1];
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + num_tel));
                startActivity(intent);
            }
            else {
                view.loadUrl(url, headers);
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {

        }
    }
}
