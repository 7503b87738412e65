/*
 * Defines the SQLite schema for the offline cache that DB reads and writes: one table of contents
 * and one of section buttons. Both tables are created on first open, and both are dropped and
 * rebuilt empty when the schema version rises.
 */
package com.peltario.fuengirola.DBOffline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ContenidosOffllineMarratxi";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which erases every cached row.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * Column order must match the fixed cursor indexes in DB: ID is index 0, idContenido 1, and
	 * subseccion 16.
	 */
	private static final String CREATE_TABLE_CONTENIDOS = "create table "
			+ DB.TABLE_CONTENIDOS + " ( " + "ID"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DB.ID_CONTENIDO
			+ " TEXT not null, " + DB.ID_SECCION_CONTENIDO
			+ " INTEGER not null, " + DB.TITULO + " TEXT not null, "
			+ DB.IMAGEN + " TEXT, " + DB.LINK + " TEXT, " + DB.ENTRADILLA
			+ " TEXT, " + DB.DESCRIPCION + " TEXT, " + DB.FECHA_MODIFICACION
			+ " INTEGER NOT NULL, " + DB.ORDEN + " INTEGER, " + DB.MOSTRAR
			+ " INTEGER, " + DB.LAT + " REAL, " + DB.LON + " REAL, "
			+ DB.CORREO + " TEXT, " + DB.TELEFONO + " TEXT, " + DB.DIRECCION
			+ " TEXT, " + DB.SUBSECCION + " TEXT" + " );";

	/**
	 * In getListaBotones, nombre is index 1 and fechaModificacion 11; icono is NOT NULL, so DB
	 * stores an empty string when there is no icon.
	 */
	private static final String CREATE_TABLE_BOTONES = "create table "
			+ DB.TABLE_BOTONES + " ( " + "ID"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DB.NOMBRE
			+ " TEXT not null, " + DB.ICONO + " TEXT not null, " + DB.PRIVADO
			+ " INTEGER, " + DB.ORDEN + " INTEGER, " + DB.MOSTRAR + " INTEGER, "
			+ DB.CODIGO_SECCION + " TEXT, " + DB.LINK + " TEXT, "
			+ DB.ES_ENLACE_INTERNO + " INTEGER, " + DB.ACTIVO + " INTEGER, "
			+ DB.SECCION_ID_BOTON + " INTEGER,"
			+ DB.FECHA_MODIFICACION + " INTEGER NOT NULL );";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_CONTENIDOS);
		database.execSQL(CREATE_TABLE_BOTONES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelper.class.getName(), "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		// No migration: both tables are dropped, and onCreate then recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS " + DB.TABLE_CONTENIDOS);
		db.execSQL("DROP TABLE IF EXISTS " + DB.TABLE_BOTONES);
		onCreate(db);
	}
}
