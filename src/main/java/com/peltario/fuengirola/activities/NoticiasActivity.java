/*
 * Lists news items read from the news site's RSS feed and offers a button that opens the site in
 * the browser. onCreate picks the feed URL by the selected language, adding lang=es for "es", and
 * starts LoadRSSFeedItems. That task shows the loading overlay, parses the feed in the background
 * with RSSParser, then builds the NoticiasAdapter on the UI thread and hides the overlay.
 */
package com.peltario.fuengirola.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.RSS.NoticiaRSS;
import com.peltario.fuengirola.RSS.RSSParser;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.adapters.NoticiasAdapter;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class NoticiasActivity extends BaseActivity {

    private Pie mPie;
    private Toolbar toolbar;
    private RecyclerView recyclerNoticias;
    private ConstraintLayout cargando;
    private Button btnMasNoticias;

    private RSSParser rssParser = new RSSParser();
    /**
     * Replaced by the parser's result, and the adapter is built from whatever list is held here at
     * that moment.
     */
    private List<NoticiaRSS> rssItems = new ArrayList<NoticiaRSS>();
    private RecyclerView.LayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticias);

        // Obtenemos la toolbar
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, getString(R.string.noticias));

        recyclerNoticias =  findViewById(R.id.recycler_noticias);
        cargando =  findViewById(R.id.constraint_cargando);
        btnMasNoticias = findViewById(R.id.btn_mas_noticias);

        // Scheme and host of the news site; the pref urlOrigen points them at another server.
        String origen = getSharedPreferences(getString(R.string.preferences_file), MODE_PRIVATE).getString("urlOrigen", "https://www.noticias.example");
        // Url del servicio de noticias
        if(VariablesGlobales.DatosGenerales.idiomaSeleccionado.equals("es"))
            new LoadRSSFeedItems().execute(origen + "/category/ndp/feed/?lang=es");
        else
            new LoadRSSFeedItems().execute(origen + "/category/ndp/feed/");

        btnMasNoticias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site root through ACTION_VIEW, built from the same origen as the feed
                // URL.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(origen + "/"));
                startActivity(i);
            }
        });
    }

    /**
     * AsyncTask: onPreExecute runs on the UI thread, and doInBackground runs on a background
     * thread with the feed URL as its only argument.
     */
    public class LoadRSSFeedItems extends AsyncTask<String, String, String> {

        /**
         * Before getting RSS items
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cargando.setVisibility(View.VISIBLE);
        }

        /**
         * getting RSS items from background thread
         */
        protected String doInBackground(String... args) {
            String rss_url = args[0];
            // The parse blocks this background thread; its list reaches the screen through
            // runOnUiThread, because views may only be changed on the UI thread.
            rssItems = rssParser.getRSSFeedItems(rss_url);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticiasAdapter adapter = new NoticiasAdapter(NoticiasActivity.this, rssItems);
                    recyclerNoticias.setAdapter(adapter);
                    recyclerNoticias.setLayoutManager(layout);
                    cargando.setVisibility(View.GONE);
                }
            });

            // The return value is unused; the results are shown by the runOnUiThread call above,
            // not by onPostExecute, which is empty.
            return null;
        }

        /**
         * After getting RSS items
         */
        @Override
        protected void onPostExecute(String args) {
        }
    }

}
