/*
 * Keeps the user's favourites in a local SQLite table, where a row is identified by a code plus a
 * favourite type. The constructor opens one writable database through DBHelper, and every method
 * here uses it. addFavorito inserts a row; when an image name is given, it also starts a
 * background download that writes the picture to a private folder and stores that local path in
 * the row. The read methods build one Favorito per row by column position, so they depend on the
 * column order of DBHelper's create statement.
 */
package com.peltario.fuengirola.DBFavoritos;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class DBFavoritos {

    public String TAG = "sqliteFavoritos";


    public static final String TABLE_FAVORITOS = "favoritos";

    // Table columns;
    public static final String CODE = "_code";
    public static final String TIPO_FAVORITO = "tipo_favorito";
    public static final String NOMBRE = "nombre";
    public static final String IMAGEN = "imagen";
    /**
     * Holds the epoch milliseconds from Date.getTime, not a formatted date.
     */
    public static final String FECHA = "fecha";
    /**
     * Latitude and longitude are passed and read back as strings, although DBHelper declares both
     * columns REAL.
     */
    public static final String LATITUD = "lat";
    public static final String LONGITUD = "lon";

    private DBHelper dbHelper;

    /**
     * Opened once in the constructor and shared by every read and write of this object.
     */
    private SQLiteDatabase database;

    /**
     * getWritableDatabase lets DBHelper create the table on first use, or rebuild it after a
     * version change.
     */
    public DBFavoritos(Context context) {
        dbHelper = new DBHelper(context);

        //Database is now open ;
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 if the insert fails. The table has no unique key, so adding
     * the same code and type twice gives two rows.
     */
    public long addFavorito(Context context, String code, String tipoFavorito, String name, String imagen, Date fecha, String lat, String lon) throws IOException {

        ContentValues cv = new ContentValues();
        cv.put(CODE, code);
        cv.put(TIPO_FAVORITO, tipoFavorito);
        cv.put(NOMBRE, name);

        if (!Funciones.stringNullOrEmpty(imagen)) {
            cv.put(IMAGEN, imagen);

            //SAVE IMAGE TO INTERNAL STORAGE
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File directory = cw.getDir("imagenesContenidos", Context.MODE_PRIVATE);
            // Every ".jpg" in the name is removed, so "playa.jpg" is saved as the file "playa"
            // inside the app's private "imagenesContenidos" directory.
            File mypath = new File(directory, imagen.replace(".jpg",""));
            // The source URL is the base from getUrlImagenes(0) joined with the image name. The
            // download runs on its own thread, so the row is inserted before the file exists.
            saveToInternalStorage(context, mypath, VariablesGlobales.DatosGenerales.getUrlImagenes(0) + imagen);
            // Replaces the value put just above, so the column stores the local file path rather
            // than the image name.
            cv.put(IMAGEN, mypath.toString());
        }

        if (fecha != null) {
            cv.put(FECHA, fecha.getTime());
        }

        // Coordinates are stored only when both are non-empty; a single value on its own is
        // dropped.
        if (!Funciones.stringNullOrEmpty(lat) && !Funciones.stringNullOrEmpty(lon)) {
            cv.put(LATITUD, lat);
            cv.put(LONGITUD, lon);
        }

        Log.i(TAG, "addFavorito--> code: "+code + ", tipo_favorito: "+tipoFavorito);
        return database.insert(TABLE_FAVORITOS, null, cv);
    }

    public void borraFavorito(String code, String tipoFavorito) {

        // Deletes every row that matches both code and type, duplicates included. Because
        // String.valueOf turns a null String into the text "null", a null argument matches only
        // rows stored with that text.
        database.execSQL("DELETE FROM " + TABLE_FAVORITOS + " WHERE " + CODE + "=?" + " AND " + TIPO_FAVORITO + "=?", new Object[]{String.valueOf(code), String.valueOf(tipoFavorito)});

        Log.i(TAG, "borraFavorito--> code: "+code + ", tipo_favorito: "+tipoFavorito);
    }

    /**
     * Counts the rows of every type together.
     */
    public int numeroFavoritos(){
        return (int) DatabaseUtils.queryNumEntries(database, TABLE_FAVORITOS);
    }

    public ArrayList<Favorito> getListaFavoritos() {
        ArrayList<Favorito> listaFavoritos = new ArrayList<>();

        // Indexes 0 to 6 below follow the create-statement order: code, type, name, image, date,
        // latitude, longitude. An empty table returns an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FAVORITOS, null);
        if (cursor.moveToFirst()) {
            do {
                Favorito favorito = new Favorito();
                favorito.codigo = cursor.getString(0);
                favorito.tipoFavorito = cursor.getString(1);
                favorito.nombre = cursor.getString(2);
                favorito.imagen = cursor.getString(3);
                favorito.fecha = new Date(cursor.getLong(4));
                favorito.lat = cursor.getString(5);
                favorito.lon = cursor.getString(6);
                listaFavoritos.add(favorito);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaFavoritos;
    }

    /**
     * When several rows match, only the first one is returned. When none match, the result is
     * null, so callers must check for it.
     */
    public Favorito getFavorito(String code, String tipoFavorito) {

        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FAVORITOS + " WHERE " + CODE + "=?" + " AND " + TIPO_FAVORITO + "=?", new String[]{String.valueOf(code), String.valueOf(tipoFavorito)});

        Favorito favorito = null;

        if (cursor.moveToFirst()) {
                favorito = new Favorito();
                favorito.codigo = cursor.getString(0);
                favorito.tipoFavorito = cursor.getString(1);
                favorito.nombre = cursor.getString(2);
                favorito.imagen = cursor.getString(3);
                favorito.fecha = new Date(cursor.getLong(4));
                favorito.lat = cursor.getString(5);
                favorito.lon = cursor.getString(6);
        }
        cursor.close();

        if(favorito!=null) {
            Log.i(TAG, "getFavorito--> code: "+ favorito.codigo + ", tipo_favorito: "+favorito.tipoFavorito + ", nombre: " + favorito.nombre);
        }
        else{
            Log.i(TAG, "getFavorito--> favorito con code: "+ code+ " y tipo_favorito: "+tipoFavorito + " no encontrado");
        }


        return favorito;
    }

    public ArrayList<Favorito> getListaFavoritosTipo(String tipoFavorito) {
        ArrayList<Favorito> listaFavoritos = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_FAVORITOS + " WHERE " + TIPO_FAVORITO + "=?", new String[]{String.valueOf(tipoFavorito)});

        if (cursor.moveToFirst()) {
            do {
                Favorito favorito = new Favorito();
                favorito.codigo = cursor.getString(0);
                favorito.tipoFavorito = cursor.getString(1);
                favorito.nombre = cursor.getString(2);
                favorito.imagen = cursor.getString(3);
                favorito.fecha = new Date(cursor.getLong(4));
                favorito.lat = cursor.getString(5);
                favorito.lon = cursor.getString(6);
                listaFavoritos.add(favorito);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaFavoritos;
    }

    /**
     * Clears every row, but leaves the downloaded image files on disk.
     */
    public void borrarFavoritos()
    {
        database.execSQL("delete from "+ TABLE_FAVORITOS);
    }

    /**
     * Each call starts its own thread and reports nothing back; failures are only printed. The
     * thread first decodes the whole download into a Bitmap and closes the input stream, and only
     * then writes the file.
     */
    private void saveToInternalStorage(Context context, final File imagen, final String url) throws IOException {
        new Thread(new Runnable() {
            @Override
            public void run() {

                URL link_imagen = null;
                //cargamos la imagen
                try {
                    link_imagen = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = null;
                InputStream is = null;
                try {
                    is = link_imagen.openConnection().getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imagen);
                    // The file is written as PNG, a lossless format that ignores the quality value
                    // of 100, even though the saved name has no extension.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Log.i(TAG, "saveToInternalStorage-->  imagen: "+imagen.toString()+" guardada");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }
}
