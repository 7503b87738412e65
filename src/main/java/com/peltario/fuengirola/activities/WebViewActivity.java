/*
 * Shows a web page inside the app, configured by intent extras: "url", "titulo", "secured",
 * "gestionIdioma" and "origen". Before loading, it clears the WebView's cache, form data, history,
 * SSL choices and all cookies, and keeps the view invisible until a page finishes. Every link the
 * page follows is caught in MyWebViewClient and reloaded with headers rebuilt by getCabecera. The
 * Authorization header is dropped when the target host differs from the starting URL's host.
 * Certain URL markers end the screen or show a purchase-success dialog, and the back key walks the
 * page history before closing.
 */
package com.peltario.fuengirola.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity {

    private Toolbar toolbar;
    private Pie mPie;
    private WebView webView;
    private String url;
    /**
     * The "secured" extra controls whether getCabecera adds the citizen token as Authorization.
     */
    private boolean secured = false;
    /**
     * The "gestionIdioma" extra controls whether getCabecera adds an Accept-Language header.
     */
    private boolean gestionIdioma = false;
    /**
     * Defaults to "" so that origen.equals("cursos") later never sees a null. The "cursos" value
     * picks the course-oriented success dialog.
     */
    private String origen = "";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String titulo = getIntent().getStringExtra("titulo");

        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, (Funciones.stringNullOrEmpty(titulo)) ? "" : titulo);

        url = getIntent().getStringExtra("url");

        secured = getIntent().getBooleanExtra("secured",false);
        gestionIdioma = getIntent().getBooleanExtra("gestionIdioma",false);
        origen = getIntent().getStringExtra("origen") != null ? getIntent().getStringExtra("origen") : "";

        webView = findViewById(R.id.web_view);
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.clearSslPreferences();
        // Passing null means no callback is wanted. flush then writes the cookie removal to
        // persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // The page stays hidden until onPageFinished makes it visible.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        Log.wtf("prueba","url: " + url);
        // Extra headers given to loadUrl apply only to this request. That is why each navigation
        // is reloaded manually with headers.
        webView.loadUrl(url,getCabecera());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {

            super.onPageFinished(view, url);
            // The view is shown after the first finished page and stays visible for later pages.
            view.setVisibility(View.VISIBLE);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A fresh map is built for each navigation, so removing Authorization here does not
            // affect later requests.
            HashMap<String,String> cabecera = getCabecera();
            if(!mismoHost(url)){
                cabecera.remove("Authorization");
            }
            // The new URL is loaded before the marker checks below. A matching marker can
            // therefore finish the activity or open a dialog while this load is under way.
            view.loadUrl(url,cabecera);
            Log.wtf("prueba","url: " + url);
            if(url.endsWith("wb/back")){
                finish();
            }
            if(url.equals(VariablesGlobales.DatosGenerales.getReservasUrl() + "/salir")){
                finish();
            }

            // A plain substring test, so "success" anywhere in the URL, including its query,
            // triggers the dialog.
            if(url.contains("success")){
                if(origen.equals("cursos")){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    builder.setTitle(getResources().getString(R.string.operacion_exito));
                    builder.setMessage(getResources().getString(R.string.operacion_exito_bonos));
                    builder.setNegativeButton(getResources().getString(R.string.seguir_comprando), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            WebViewActivity.this.finish();
                        }
                    });

                    builder.setPositiveButton(getResources().getString(R.string.ver_mis_cursos), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Intent intent = new Intent(WebViewActivity.this, MisCursosActivity.class);
                            startActivity(intent);
                            WebViewActivity.this.finish();
                        }
                    });
                    // The dialog cannot be dismissed without a choice. Both buttons finish this
                    // activity.
                    builder.setCancelable(false);
                    builder.show();
                }
                else{
                    final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    builder.setTitle(getResources().getString(R.string.operacion_exito));
                    builder.setMessage(getResources().getString(R.string.operacion_exito_bonos));
                    builder.setNegativeButton(getResources().getString(R.string.seguir_comprando), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            WebViewActivity.this.finish();
                        }
                    });

                    builder.setPositiveButton(getResources().getString(R.string.ver_mis_bonos), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Intent intent = new Intent(WebViewActivity.this, MisBonosActivity.class);
                            startActivity(intent);
                            WebViewActivity.this.finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
            else if(url.contains("failure")){
                Toast.makeText(WebViewActivity.this,getResources().getString(R.string.operacion_error),Toast.LENGTH_SHORT).show();
                finish();
            }
            // Returning true tells the WebView the app handled the navigation, because it was
            // already loaded manually above.
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean AtrasBloqueado = false;
        // KEYCODE_BACK is always consumed. It steps back in the page history when possible and
        // otherwise closes the screen. All other keys go to the superclass.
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

    /**
     * Returns an empty map when neither "secured" nor "gestionIdioma" is set. In that case the
     * page loads with no extra headers.
     */
    private HashMap<String,String> getCabecera(){
        final HashMap<String,String> headers = new HashMap<>();
        if(secured){
            headers.put("Authorization", VariablesGlobales.DatosGenerales.getTokenCiudadano());
        }
        if(gestionIdioma){
            // An unmapped language yields "", so no Accept-Language header is added.
            if(!Funciones.stringNullOrEmpty(getCabeceraIdioma())) {
                headers.put("Accept-Language", getCabeceraIdioma());
            }
        }

        // Only header names are logged so the token stays out of the log
        Log.wtf("prueba","headers: " + headers.keySet().toString());
        return headers;
    }

    /**
     * Compares hosts case-insensitively. If the starting URL is null or has no host, the result is
     * false, so Authorization is removed for every navigation.
     */
    private boolean mismoHost(String destino){
        String hostInicial = url != null ? Uri.parse(url).getHost() : null;
        String hostDestino = destino != null ? Uri.parse(destino).getHost() : null;
        return hostInicial != null && hostInicial.equalsIgnoreCase(hostDestino);
    }

    /**
     * Maps the selected app language "es", "fi" or "en" to "es-ES", "fi-FI" or "en-US". Any other
     * language yields "".
     */
    private static String getCabeceraIdioma(){
        return VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("es")?"es-ES":VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("fi")?"fi-FI":VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("en")?"en-US":"";
    }
}
