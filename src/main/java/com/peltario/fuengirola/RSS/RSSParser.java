package com.peltario.fuengirola.RSS;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads an RSS 2.0 feed and reads its items. It blocks, so it must run off the UI thread.
 */
public class RSSParser {

    public RSSParser() {
    }

    /**
     * Returns the feed's items in order; on any failure, the items read so far (possibly none).
     */
    public List<NoticiaRSS> getRSSFeedItems(String url) {
        List<NoticiaRSS> noticias = new ArrayList<NoticiaRSS>();
        HttpURLConnection conexion = null;
        try {
            conexion = (HttpURLConnection) new URL(url).openConnection();
            XmlPullParser parser = Xml.newPullParser();
            // Without namespace processing (Android's parser starts with it on) the element keeps its
            // prefix, as in "content:encoded".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(conexion.getInputStream(), null);

            NoticiaRSS noticia = null;
            int evento = parser.getEventType();
            while (evento != XmlPullParser.END_DOCUMENT) {
                if (evento == XmlPullParser.START_TAG) {
                    String nombre = parser.getName();
                    if (nombre.equals("item")) {
                        noticia = new NoticiaRSS();
                        noticias.add(noticia);
                    } else if (noticia != null) {
                        if (nombre.equals("title")) {
                            noticia.title = parser.nextText();
                        } else if (nombre.equals("pubDate")) {
                            noticia.pubdate = parser.nextText();
                        } else if (nombre.equals("description")) {
                            noticia.description = parser.nextText();
                        } else if (nombre.equals("content:encoded")) {
                            noticia.content = parser.nextText();
                        }
                    }
                } else if (evento == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                    noticia = null;
                }
                evento = parser.next();
            }
        } catch (Exception e) {
            Log.e("RSSParser", "Error leyendo " + url, e);
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
        return noticias;
    }
}
