package com.peltario.fuengirola.DBPerfiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Gives access to the perfiles table through one writable handle. Logins are stored upper-cased,
 * so every login lookup must upper-case its argument as well.
 */
public class DBPerfiles {


	public String TAG = "sqlitePerfiles" + " ";
	// Tabla de perfiles
	public static final String TABLE_PERFILES = "perfiles";
	// Columnas de la tabla
	public static final String ID = "ID";
	public static final String ALIAS = "alias"; // 1-->campo alias del perfil
	public static final String LOGIN = "login"; // 2-->campo login del perfil
	public static final String PASS = "pass"; // 3-->campo contraseña del perfil
	
	// Base de datos
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	
	
	/**
	 * Hacemos el constructor que tome el contexto
	 * Iniciamos la base de datos
	 * Asignamos la base de datos para su escritura
	 * @param context
	 */
	public DBPerfiles(Context context) {
		dbHelper = new DBHelper(context);
		// Opened once and kept for the life of this object. The first call may create or upgrade
		// the schema through DBHelper.
		database = dbHelper.getWritableDatabase();
	}
	
	/*
	 *  SENTENCIAS SQL EN MI BASE DE DATOS DE PERFILES
	 */
	/**
	 * Obtenemos numero de perfiles de la base de datos
	 * @return numero de perfiles
	 */
	public int numeroPerfiles(){
		// queryNumEntries returns a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(database,TABLE_PERFILES);
	}

	
	/**
	 * Añadimos un perfil a la tabla, necesitamos  alias, login y pass
	 * Preparamos el valor 
	 * Insertamos el perfil en la tabla
	 * Damos un mensaje 
	 * @param alias, login, pass
	 * @return insert
	 */
	public long addPerfil(String alias, String login, String pass){
		ContentValues values = new ContentValues();
		values.put(ALIAS, alias);
		// Upper-casing lets "ana" and "ANA" match later. A null login throws NullPointerException.
		values.put(LOGIN, login.toUpperCase());
		values.put(PASS, pass);	
		// Returns the new row ID, or -1 if the insert fails, for example when alias or pass is
		// null and breaks a not null column.
		long insert = database.insert(TABLE_PERFILES, null, values);
		Log.i(TAG,"addPerfil-->  id: " + alias + ", insercion: " + insert);
		return insert;
	}
	
	/**
	 * Borramos un perfil de la tabla de perfiles
	 * @param alias
	 * @param login
	 */
	public void borraPerfil(String alias, String login){
		String borra = "DELETE FROM " + TABLE_PERFILES + " WHERE " + ALIAS + "=? AND " + LOGIN + "=?";
		// The login is matched as passed, without upper-casing. Callers must pass it in its stored
		// upper-case form for a row to match.
		database.execSQL(borra, new Object[]{String.valueOf(alias), String.valueOf(login)});
        Log.i(TAG,"borraPerfil--> alias: " + alias + ", login: " + login);  	
	}
	
	/**
	 * Borramos perfiles con mismo login, salvo el perfil Yo
	 * @param login
	 */
	public void borraCoincidentes(String login){
		// Rows whose alias is exactly 'Yo' are never deleted here. All other rows with the same
		// upper-cased login are removed.
		String where = "DELETE FROM " + TABLE_PERFILES + " WHERE "+ LOGIN + "=? AND " + ALIAS + " != 'Yo'";
		database.execSQL(where, new Object[]{login.toUpperCase()});		
        Log.i(TAG,"borraCoincidentes--> login: " + login);  	
	}
	
	/** 
	 * Funcion para comprobar si ya existe alguno de los dos login 
	 * @param login
	 * @param loginOriginal
	 * @return true si existe
	 */
	public boolean existePerfil(String login,String loginOriginal) {
	    String selectQuery = "SELECT login FROM " + TABLE_PERFILES + " WHERE " + LOGIN + "=? OR " + LOGIN + "=?"; 
	    // True if either login, upper-cased, is already stored. Neither argument may be null.
	    Cursor cursor = database.rawQuery(selectQuery, new String[]{login.toUpperCase(), loginOriginal.toUpperCase()});
	    boolean existe = cursor.getCount()>0;
	    cursor.close();
	    return existe;
	}	
	
	/** 
	 * Funcion para comprobar si ya existe el alias 
	 * @param alias
	 * @return true si existe
	 */
	public boolean existeAlias(String alias) {
	    String selectQuery = "SELECT alias FROM " + TABLE_PERFILES + " WHERE " + ALIAS + "=?"; 
	    // Exact match on the alias. String.valueOf turns a null alias into the text "null".
	    Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(alias)});
	    boolean existe = cursor.getCount()>0;
	    cursor.close();
	    return existe;
	}

	
	/**
	 * Modificamos el login y pass del perfil Yo
	 * Preparamos el valor
	 * @param login
	 * @param pass
	 * @return numero de filas modificadas
	 */
	public long modificaPerfilYo(String login, String pass){
		ContentValues values = new ContentValues();
		values.put(LOGIN, login.toUpperCase());
		values.put(PASS, pass);
		// Changes only rows whose alias is "Yo". Returns the number of rows changed, which is 0 if
		// no Yo profile exists.
		long id_existe = database.update(TABLE_PERFILES, values, ALIAS + " = ?", new String[]{"Yo"});
		Log.i(TAG,"modificaPerfilYo-->  id: yo, modificado: " + id_existe);  	
		return id_existe;
	}
	
		


	/**
	 * Obtenemos todos los elementos de la lista
	 * @return lista de perfiles
	 */
	public ArrayList<Perfil> getListaPerfiles(){
		ArrayList<Perfil> n= new ArrayList<Perfil>();
		// Columns are read by position 0 to 3 in creation order: ID, alias, login, pass.
		// Reordering the create statement breaks this mapping. An empty table gives an empty list.
		Cursor c = database.rawQuery("SELECT * FROM " + TABLE_PERFILES,null);
		if (c.moveToFirst()) {
			do {
				Perfil no = new Perfil();
				no.id = c.getInt(0);
				no.alias = c.getString(1);
				no.login = c.getString(2);
				no.pass = c.getString(3);
				n.add(no);
			} while(c.moveToNext()); 
		}
		c.close();
		return n;
	}
	
}
