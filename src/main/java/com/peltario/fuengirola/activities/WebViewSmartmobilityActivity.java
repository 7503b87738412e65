/*
 * Opens the smart mobility web portal inside the app. It loads the "enlace" extra when present, or
 * else a URL built from the "urlOrigen" preference plus the app language. A non-empty
 * "idIncidencia" extra is appended as an "id" parameter. Each opening also clears the global
 * notification bundle.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Toolbar;

public class WebViewSmartmobilityActivity extends AppCompatActivity {

    private String url;
    private Toolbar toolbar;
    private WebView webView;

    private String idIncidencia = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_smartmobility);

        String enlace = getIntent().getStringExtra("enlace");
        String titulo = getIntent().getStringExtra("titulo");
        // The stored notification bundle is cleared on every opening of this screen.
        VariablesGlobales.DatosGenerales.setBUNDLE_NOTIFICACION(null);
        toolbar = Toolbar.getToolbar(this,titulo);
        if(Funciones.stringNullOrEmpty(enlace)) {
            // Scheme and host of the portal; the pref urlOrigen points them at another server.
            url = getSharedPreferences(getString(R.string.preferences_file), MODE_PRIVATE).getString("urlOrigen", "https://app-services.example:3443")
                    + "/smartmobility/?lang=" + VariablesGlobales.DatosGenerales.idiomaSeleccionado;
        }
        else{
            // The "enlace" extra is used as given, with no language parameter added.
            url = enlace;
        }
        Log.wtf("prueba","url: " + url);

        idIncidencia = getIntent().getStringExtra("idIncidencia");
        webView = findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        Log.wtf("prueba","url: " + url);
        if(Funciones.stringNullOrEmpty(idIncidencia)) {
            webView.loadUrl(url);
        }
        else{
            // Appends with "&", which relies on the URL already having a query. For example,
            // ".../smartmobility/?lang=es" with id 42 becomes ".../smartmobility/?lang=es&id=42".
            webView.loadUrl(url + "&id=" + idIncidencia);
        }
    }
}
