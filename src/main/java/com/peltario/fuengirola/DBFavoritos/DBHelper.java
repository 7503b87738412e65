/*
 * Creates and versions the SQLite file that DBFavoritos reads and writes. SQLiteOpenHelper calls
 * onCreate when the file does not exist yet, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. The upgrade drops the table and then recreates it, so raising the version
 * number erases every saved favourite.
 */
package com.peltario.fuengirola.DBFavoritos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    //Nombre del archivo sqlite
    private static final String DATABASE_NAME = "FavoritosFuengirola";

    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table "
            + DBFavoritos.TABLE_FAVORITOS
            + " ( "
            + DBFavoritos.CODE + " TEXT not null, "
            + DBFavoritos.TIPO_FAVORITO + " TEXT not null, "
            + DBFavoritos.NOMBRE + " TEXT not null, "
            + DBFavoritos.IMAGEN + " TEXT, "
            + DBFavoritos.FECHA + " DATE, "
            + DBFavoritos.LATITUD + " REAL, "
            + DBFavoritos.LONGITUD + " REAL"
            +");";


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);

    }

    /**
     * Old rows are not migrated. Reusing DATABASE_CREATE keeps the column order that DBFavoritos
     * reads by index.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DBHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + DBFavoritos.TABLE_FAVORITOS);
        onCreate(db);
    }

}
