/*
 * Parses map markers from a stream holding a JSON array of objects and turns each one into an
 * ItemMapa.
 */
package com.peltario.fuengirola.utils;

import com.peltario.fuengirola.views.ItemMapa;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyItemReader {

    /**
     * Read items from input stream containing a JSON array.
     */
    public List<ItemMapa> read(InputStream inputStream) throws JSONException {
        List<ItemMapa> items = new ArrayList<ItemMapa>();

        // The \A delimiter makes next() return the whole stream as one token. An empty stream
        // makes next() throw NoSuchElementException.
        String json = new Scanner(inputStream).useDelimiter(REGEX_INPUT_BOUNDARY_BEGINNING).next();
        JSONArray array = new JSONArray(json);
        for (int i=0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // The lat and lng fields are required, and a missing or non-numeric value throws
            // JSONException. The title and snippet stay null when absent or JSON null.
            double lat = object.getDouble("lat");
            double lng = object.getDouble("lng");
            String title = null;
            if (!object.isNull("title")) {
                title = object.getString("title");
            }

            String snippet = null;
            if (!object.isNull("snippet")) {
                snippet = object.getString("snippet");
            }
            items.add(new ItemMapa(lat, lng, title, snippet));
        }

        return items;
    }

    /**
     * Allows the entire input stream to be read in one pass.
     */
    private static final String REGEX_INPUT_BOUNDARY_BEGINNING = "\\A";
}
