/*
 * Shows one news item passed in through the Intent extras "titular", "fecha" and "contenido":
 * title and date in text views, body as HTML in a WebView. Before loading, arreglarHTMLÑapa
 * rewrites the HTML so paragraphs are justified and images take the screen width. A touch listener
 * pins horizontal movement so the page only scrolls vertically.
 */
package com.peltario.fuengirola.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltario.fuengirola.R;
import com.peltario.fuengirola.views.Pie;
import com.peltario.fuengirola.views.Toolbar;

public class NoticiaDetalleActivity extends BaseActivity {

    private String titular, contenido, fecha;
    private Pie mPie;
    private Toolbar toolbar;
    private WebView webView;
    private TextView txtTitular, txtFecha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticia_detalle);

        // Obtenemos la toolbar
        mPie = Pie.getPie(this);
        toolbar = Toolbar.getToolbar(this, "");

        webView = findViewById(R.id.web_view);
        txtTitular = findViewById(R.id.txt_titular);
        txtFecha = findViewById(R.id.txt_fecha);

        contenido = this.getIntent().getStringExtra("contenido");
        titular = this.getIntent().getStringExtra("titular");
        fecha = this.getIntent().getStringExtra("fecha");

        txtTitular.setText(titular);
        txtFecha.setText(fecha);

        Log.wtf("prueba", "contenido: " + contenido);

        // Deshabilitamos el scroll horizontal
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(new View.OnTouchListener() {

            float m_downX;

            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes any event with two or more pointers, so the WebView
                // never receives pinch gestures.
                if(event.getPointerCount() > 1) {
                    //Multi touch detected
                    return true;
                }

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //save the x
                        m_downX  = event.getX();
                    }
                    break;

                    // These events get the x of the last ACTION_DOWN, and returning false lets the
                    // WebView handle the altered event, so only the change in y scrolls.
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        //set x so that it doesn't move
                        event.setLocation(m_downX, event.getY());
                    }
                    break;
                }

                return false;
            }
        });

        webView.loadDataWithBaseURL("", arreglarHTMLÑapa(contenido), "text/html", "UTF-8", "");
    }

    public String arreglarHTMLÑapa(String stringHtml) {
        // Arreglamos las cosas exportadas desde WordPress
        String returnHtml = stringHtml.replace("<p>", "<p style='text-align: justify;'>");

        // Removes height attributes of one to four digits, so images are not held to their old
        // height once their width is replaced below.
        returnHtml = returnHtml.replaceAll("height=\"([0-9]{1,4})\"", "");
        // Each width of one to four digits becomes the screen width plus 0.9, truncated: with
        // MainActivity.screenWidth 360.2, width="1024" becomes width="361"; with 360.0 it becomes
        // width="360".
        returnHtml = returnHtml.replaceAll("width=\"([0-9]{1,4})\"", "width=\"" + ((int)(MainActivity.screenWidth+0.9)) + "\"");

        returnHtml = returnHtml.replace("<figure class=\"wp-block-image size-large\">", "");
        returnHtml = returnHtml.replace("</figure>", "");

        return returnHtml;
    }
}
