package com.peltario.fuengirola.DBPerfiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the PerfilesFuengirola database and creates the perfiles table on first use. Column names
 * come from DBPerfiles, so both classes must agree on them.
 */
public class DBHelper extends SQLiteOpenHelper {

    // Nombre de la base de datos
	private static final String DATABASE_NAME = "PerfilesFuengirola";

	// Inicializa la base de datos con la versión
	private static final int DATABASE_VERSION = 1;
	  
	// SQL Statement para crear la tabla
	private static final String DATABASE_CREATE = "create table "
		      + DBPerfiles.TABLE_PERFILES + " ( " + DBPerfiles.ID
		      + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DBPerfiles.ALIAS
		      + " TEXT not null, " + DBPerfiles.LOGIN + " TEXT not null, " + DBPerfiles.PASS 
		      + " TEXT not null);";

	 
	// Constructor
	public DBHelper(Context context) {
		// A null cursor factory gives default cursors. Raising DATABASE_VERSION makes SQLite call
		// onUpgrade on devices that already have the database.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creamos tabla con el comando SQL por defecto
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	// Actualizamos la base de datos a la nueva versión
	// dando un mensaje
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logged as a warning because an upgrade runs the create statement again and keeps no old
		// rows.
		Log.w(DBHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    db.execSQL("DROP TABLE IF EXISTS " + DBPerfiles.TABLE_PERFILES);
	    onCreate(db);
	  }

}
