package com.peltario.fuengirola.DBOffline;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.Contenido;
import com.peltario.fuengirola.webservices.modelos.Seccion;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Local cache of the `contenidos` and `botones` tables. The read methods fetch columns by
 * position, so the column order in the DBHelper CREATE statements is part of this class's
 * contract.
 */
public class DB {
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	public String TAG = "sqliteGestionOffline";

	// tabla contenidos
	public static final String TABLE_CONTENIDOS = "contenidos";
	public static final String ID_CONTENIDO = "idContenido";
	public static final String ID_SECCION_CONTENIDO = "idSeccion";
	public static final String TITULO = "titulo";
	public static final String IMAGEN = "imagen";
	public static final String LINK = "link";
	public static final String ENTRADILLA = "entradilla";
	public static final String DESCRIPCION = "descripcion";
	public static final String FECHA_MODIFICACION = "fechaModificacion";
	public static final String ORDEN = "orden";
	public static final String MOSTRAR = "mostrar";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String CORREO = "correo";
	public static final String TELEFONO = "telefono";
	public static final String DIRECCION = "direccion";
	public static final String SUBSECCION = "subseccion";

	// tabla botones
	public static final String TABLE_BOTONES = "botones";
	public static final String NOMBRE = "nombre";
	public static final String ICONO = "icono";
	public static final String PRIVADO = "privado";
	public static final String CODIGO_SECCION = "codigoSeccion";
	public static final String ES_ENLACE_INTERNO = "esEnlaceInterno";
	public static final String ACTIVO = "activo";
	public static final String SECCION_ID_BOTON = "seccionId";

	/**
	 * Opening the writable database here runs DBHelper.onCreate or onUpgrade on first use, on the
	 * calling thread.
	 */
	public DB(Context context) {
		dbHelper = new DBHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * After this call the instance cannot be reused. SQLiteDatabase throws IllegalStateException
	 * on any further query.
	 */
	public void cerrarBaseDeDatos() {
		database.close();
		dbHelper.close();
	}

	// *******************************************************
	// metodos para la tabla de contenidos
	// *******************************************************

	public long encuentraContenido(String idContenido) {
		// Localiza un contenido a partir de su identificador.

		long fechaModificacion = 0;
		// Returns the stored modification time in epoch milliseconds, or 0 when no row has this
		// id. A stored time of 0 cannot be told apart from "not found". If several rows share the
		// id, only the first one read counts.
		String selectQuery = "SELECT " + FECHA_MODIFICACION + ", "
				+ ID_SECCION_CONTENIDO + " FROM " + TABLE_CONTENIDOS + " WHERE "
				+ ID_CONTENIDO + "=?";

		Cursor cursor = database.rawQuery(selectQuery, new String[]{ String.valueOf(idContenido) });

		if (cursor.getCount() > 0) { // en caso afirmativo
			if (cursor.moveToFirst()) {
				// recogemos el registro de la fecha de modificacion
				fechaModificacion = cursor.getLong(0);
				int idSeccion = cursor.getInt(1);
				Log.i(TAG, "encuentraContenido--> encontrado contenido con id: " + idContenido
						+ ", fecha: " + fechaModificacion + ", seccion: " + idSeccion);
			}
		}
		cursor.close();
		return fechaModificacion;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when titulo is
	 * null and breaks the NOT NULL column. An IOException can only come from estaDentroDe
	 * resolving canonical paths.
	 */
	public long addContenido(Context context, Contenido contenido, int seccion) throws IOException {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ID_CONTENIDO, contenido.idContenido);
		initialValues.put(ID_SECCION_CONTENIDO, seccion);
		initialValues.put(TITULO, contenido.titulo);

		// Si hay una imagen la guarda en disco, mediante un hilo con el metodo saveToInternalStorage()
		if (contenido.imagenes.length != 0)
		{
			// Only the first image is cached. An empty string, never null, marks "no local image"
			// in the IMAGEN column.
			if (contenido.imagenes[0] != null) {

				// la carpeta donde se guardara la imagen sera "imagenesContenidos"
				ContextWrapper cw = new ContextWrapper(context
						.getApplicationContext());
				File directory = cw.getDir("imagenesContenidos",
						Context.MODE_PRIVATE);
				// creamos un objeto con la ruta hacia el archivo a grabar, sin la extension .jpg
				File holderImagen = new File(directory, contenido.imagenes[0].replace(".jpg", ""));

				// The name comes from the server, so it is resolved first. A name such as "../x"
				// lands outside the folder, and the row then stores "" instead of a path.
				if (estaDentroDe(directory, holderImagen)) {
					// guardamos en disco la imagen de la noticia mediante el metodo "saveToInternalStorage"
					saveToInternalStorage(context, holderImagen, VariablesGlobales.DatosGenerales.getUrlImagenes(0)
									+ contenido.imagenes[0]);

					// agrega el campo imagen a añadir en la base de datos que contendra la ubicacion de la imagen en local (full path)
					initialValues.put(IMAGEN, holderImagen.toString());
				} else
					initialValues.put(IMAGEN, "");
			} else
				initialValues.put(IMAGEN, "");
		}
		else // si no tuviera imagen guardara la cadena vacia
			initialValues.put(IMAGEN, "");

		initialValues.put(LINK, contenido.link);
		initialValues.put(ENTRADILLA, contenido.entradilla);
		initialValues.put(DESCRIPCION, contenido.descripcion);
		// Stored as epoch milliseconds so rows sort and compare numerically. It is read back
		// through Funciones.dateToString.
		initialValues.put(FECHA_MODIFICACION, Funciones.stringToFecha(contenido.fechaModificacion).getTime());
		initialValues.put(ORDEN, contenido.orden);
		// A boolean is stored as 1 or 0, and readers test getInt(...) != 0.
		initialValues.put(MOSTRAR, contenido.mostrar);
		if (!Funciones.stringNullOrEmpty(contenido.latitud) && !Funciones.stringNullOrEmpty(contenido.longitud)) {
			initialValues.put(LAT, contenido.latitud);
			initialValues.put(LON, contenido.longitud);
		}
		initialValues.put(CORREO, contenido.correo);
		initialValues.put(TELEFONO, contenido.telefono);
		initialValues.put(DIRECCION, contenido.direccion);
		initialValues.put(SUBSECCION, contenido.subseccion);

		// Does not check for an existing idContenido. Callers use encuentraContenido first,
		// otherwise duplicate rows pile up.
		long inserccion = database.insert(TABLE_CONTENIDOS, null, initialValues);
		Log.i(TAG, "addContenido--> " + " id: " + contenido.idContenido +
				", insercion: " + inserccion);

		return inserccion;
	}

	/**
	 * Same image handling and column mapping as addContenido. Returns the number of rows changed,
	 * 0 when no row has idContenido.
	 */
	public long actualizaContenido(Context context,Contenido contenido,int seccion, String idContenido) throws IOException {
		// Actualiza los datos de un contenido que habia sido registrado
		// anteriormente en la base de datos

		ContentValues cv = new ContentValues();
		// The row is matched by the idContenido argument, but this column is overwritten with
		// contenido.idContenido. If the two differ, the row is rekeyed.
		cv.put(ID_CONTENIDO, contenido.idContenido);
		cv.put(ID_SECCION_CONTENIDO, seccion);
		cv.put(TITULO, contenido.titulo);

		// Si hay una imagen la guarda en disco, mediante un hilo con el metodo saveToInternalStorage()
		if (contenido.imagenes.length != 0)
		{
			if (contenido.imagenes[0] != null) {

				// la carpeta donde se guardara la imagen sera "imagenesContenidos"
				ContextWrapper cw = new ContextWrapper(context
						.getApplicationContext());
				File directory = cw.getDir("imagenesContenidos",
						Context.MODE_PRIVATE);
				// creamos un objeto con la ruta hacia el archivo a grabar, sin la extension .jpg
				File holderImagen = new File(directory, contenido.imagenes[0].replace(".jpg", ""));

				if (estaDentroDe(directory, holderImagen)) {
					// guardamos en disco la imagen de la noticia mediante el metodo "saveToInternalStorage"
					saveToInternalStorage(context, holderImagen, VariablesGlobales.DatosGenerales.getUrlImagenes(0)
									+ contenido.imagenes[0]);

					// agrega el campo imagen a añadir en la base de datos que contendra la ubicacion de la imagen en local (full path)
					cv.put(IMAGEN, holderImagen.toString());
				} else
					cv.put(IMAGEN, "");
			} else
				cv.put(IMAGEN, "");
		}
		else // si no tuviera imagen guardara la cadena vacia
			cv.put(IMAGEN, "");

		cv.put(LINK, contenido.link);
		cv.put(ENTRADILLA, contenido.entradilla);
		cv.put(DESCRIPCION, contenido.descripcion);
		cv.put(FECHA_MODIFICACION, Funciones.stringToFecha(contenido.fechaModificacion).getTime());
		cv.put(ORDEN, contenido.orden);
		cv.put(MOSTRAR, contenido.mostrar);
		if (!Funciones.stringNullOrEmpty(contenido.latitud) && !Funciones.stringNullOrEmpty(contenido.longitud)) {
			cv.put(LAT, contenido.latitud);
			cv.put(LON, contenido.longitud);
		}
		cv.put(CORREO, contenido.correo);
		cv.put(TELEFONO, contenido.telefono);
		cv.put(DIRECCION, contenido.direccion);
		cv.put(SUBSECCION, contenido.subseccion);

		String whereArgs[] = { idContenido };
		long inserccion = database.update(TABLE_CONTENIDOS, cv, ID_CONTENIDO + " = ?", whereArgs);

		Log.i(TAG, "actualizaContenido--> " + " id: " + contenido.idContenido +
				", insercion: " + inserccion);

		return inserccion;
	}

	/**
	 * The seccion text is bound against an INTEGER column. SQLite applies numeric affinity to it,
	 * so "5" matches rows stored with 5. No ORDER BY is used, so callers must sort by orden
	 * themselves.
	 */
	public ArrayList<Contenido> getListaContenidos(String seccion) {
		// Metodo que busca y devuelve un arraylist con todos los Contenidos de una seccion concreta

		ArrayList<Contenido> LISTA_CONTENIDOS = new ArrayList<>();
		Contenido contenidoTemp;
		String selectQuery = "SELECT * FROM " + TABLE_CONTENIDOS + " WHERE "
				+ ID_SECCION_CONTENIDO + "=?";
		Cursor cursor = database.rawQuery(selectQuery, new String[]{ String.valueOf(seccion) });

		// se omite la primera columna de cada registro (ID autoincremental de la tabla)
		if (cursor.moveToFirst()) { // todos aquellos registros que tengan referencia la seccion seleccionada se recogeran en un ArrayList
			do {
				contenidoTemp = new Contenido();
				// Index 0 is the autoincrement ID. Indices 1 to 16 follow the CREATE TABLE order,
				// so adding or moving a column shifts every index here and in getContenido.
				contenidoTemp.idContenido = cursor.getString(1);
				contenidoTemp.seccionId = cursor.getString(2);
				contenidoTemp.titulo = cursor.getString(3);
				contenidoTemp.imagen = cursor.getString(4);
				contenidoTemp.link = cursor.getString(5);
				contenidoTemp.entradilla = cursor.getString(6);
				contenidoTemp.descripcion = cursor.getString(7);
				Date date = new Date();
				date.setTime(cursor.getLong(8));
				contenidoTemp.fechaModificacion = Funciones.dateToString(date);
				contenidoTemp.orden = cursor.getInt(9);
				contenidoTemp.mostrar = cursor.getInt(10) != 0;
				// Latitude and longitude are stored as REAL and read as text. SQLite converts
				// them, e.g. 36.5 comes back as "36.5".
				contenidoTemp.latitud = cursor.getString(11);
				contenidoTemp.longitud = cursor.getString(12);
				contenidoTemp.correo = cursor.getString(13);
				contenidoTemp.telefono = cursor.getString(14);
				contenidoTemp.direccion = cursor.getString(15);
				contenidoTemp.subseccion = cursor.getString(16);

				LISTA_CONTENIDOS.add(contenidoTemp);
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.i(TAG, "getListaContenidos--> numero de registros con seccion " + seccion + ": "
				+ LISTA_CONTENIDOS.size());
		return LISTA_CONTENIDOS;
	}

	/**
	 * Returns null when no row has this id. With duplicates, only the first row read is used.
	 */
	public Contenido getContenido(String idContenido) {
		// Localiza un contenido a partir de su identificador

		Contenido contenidoEncontrada = null;
		String selectQuery = "SELECT * FROM " + TABLE_CONTENIDOS + " WHERE "
				+ ID_CONTENIDO + "=?";

		Cursor cursor = database.rawQuery(selectQuery, new String[]{ String.valueOf(idContenido) });
		if (cursor.moveToFirst()) {
			contenidoEncontrada = new Contenido();
			contenidoEncontrada.idContenido = cursor.getString(1);
			contenidoEncontrada.seccionId = cursor.getString(2);
			contenidoEncontrada.titulo = cursor.getString(3);
			contenidoEncontrada.imagen = cursor.getString(4);
			contenidoEncontrada.link = cursor.getString(5);
			contenidoEncontrada.entradilla = cursor.getString(6);
			contenidoEncontrada.descripcion = cursor.getString(7);
			Date date = new Date();
			date.setTime(cursor.getLong(8));
			contenidoEncontrada.fechaModificacion = Funciones.dateToString(date);
			contenidoEncontrada.orden = cursor.getInt(9);
			contenidoEncontrada.mostrar = cursor.getInt(10) != 0;
			contenidoEncontrada.latitud = cursor.getString(11);
			contenidoEncontrada.longitud = cursor.getString(12);
			contenidoEncontrada.correo = cursor.getString(13);
			contenidoEncontrada.telefono = cursor.getString(14);
			contenidoEncontrada.direccion = cursor.getString(15);
			contenidoEncontrada.subseccion = cursor.getString(16);
		}
		cursor.close();

		if (contenidoEncontrada != null)
			Log.i(TAG, "getContenido--> id: " + contenidoEncontrada.idContenido + ", imagen: "
					+ contenidoEncontrada.imagen);
		else
			Log.i(TAG, "getContenido--> contenido con id: " + idContenido + " no encontrado");
		
		return contenidoEncontrada;
	}
	
	/**
	 * String.valueOf turns a null code into the text "null", which matches no real id.
	 */
	public void borraContenido(String code) {
		// Elimina un contenido concreto (localizado a traves de su identificador)
		// de la base de datos

		database.execSQL("DELETE FROM " + TABLE_CONTENIDOS + " WHERE idContenido=?",
				new Object[]{ String.valueOf(code) });
		Log.i(TAG, "borraContenido--> code: " + code);
	}

	public void borrarContenidos() {
		// Elimina todos los contenidos de la tabla de contenidos
		database.execSQL("delete from " + TABLE_CONTENIDOS);
	}

	// *******************************************************
	// metodos para la tabla de botones (secciones)
	// *******************************************************

	public long encuentraBoton(int id) {
		// Localiza un boton a partir de su identificador.

		long fechaModificacion = 0;
		// The int id is concatenated as a quoted literal. Numeric affinity on seccionId lets '5'
		// match 5. Returns 0 when absent, as in encuentraContenido.
		String selectQuery = "SELECT " + FECHA_MODIFICACION + " FROM "
				+ TABLE_BOTONES + " WHERE " + SECCION_ID_BOTON + "='" + id + "'";
		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.getCount() > 0) { // en caso afirmativo
			if (cursor.moveToFirst()) {
				// recogemos el registro de la fecha de modificacion
				fechaModificacion = cursor.getLong(0);
				Log.i(TAG, "encuentraContenido--> encontrado boton con id: " + id);

			}
		}
		cursor.close();
		return fechaModificacion;
	}

	/**
	 * The fecha argument, not any field of the Seccion, becomes the stored modification time.
	 * Returns the row id, or -1 when the insert fails.
	 */
	public long addBoton(Context context, Seccion boton, long fecha) throws IOException {
		ContentValues initialValues = new ContentValues();
		initialValues.put(NOMBRE, boton.nombre);

		// Si hay un icono guarda en disco el svg correspondiente al icono, mediante un hilo con el metodo  guardaSvg()
		if (boton.icono != null)
		{
			// la carpeta donde se guardara será "iconosSecciones"
			ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
			File directory = cw.getDir("iconosSecciones", Context.MODE_PRIVATE);
			File holderIcono = new File(directory, boton.icono + ".svg");
			// Guards against icon names that resolve outside iconosSecciones. The download then
			// runs asynchronously, as with images.
			if (estaDentroDe(directory, holderIcono)) {
				guardaSvg(holderIcono,VariablesGlobales.DatosGenerales.getUrlIconos()+boton.icono+".svg");

				// guarda el campo icono a añadir en la base de datos que contendra la ubicacion del icono en local (full path)
				initialValues.put(ICONO, holderIcono.toString());
			} else
				initialValues.put(ICONO, "");
		}
		else // si no tuviera icono guardara la cadena vacia
			initialValues.put(ICONO, "");

		initialValues.put(PRIVADO, boton.privado);
		initialValues.put(ORDEN, boton.orden);
		initialValues.put(MOSTRAR, boton.mostrar);
		// Without seccionAppMovil, "" is stored. getListaBotones treats an empty code as no
		// seccionAppMovil.
		if (boton.seccionAppMovil != null)
			initialValues.put(CODIGO_SECCION, boton.seccionAppMovil.codigoSeccion);
		else
			initialValues.put(CODIGO_SECCION, "");
		initialValues.put(LINK, boton.link);
		initialValues.put(ES_ENLACE_INTERNO, boton.esEnlaceInterno);
		initialValues.put(ACTIVO, boton.activo);
		initialValues.put(SECCION_ID_BOTON, boton.seccionId);
		initialValues.put(FECHA_MODIFICACION, fecha);

		long inserccion = database.insert(TABLE_BOTONES, null, initialValues);
		Log.i(TAG, "addBoton--> " + " id: " + boton.nombre +
				", insercion: " + inserccion);
		return inserccion;
	}

	/**
	 * Matches the row by seccionId = id, not by the autoincrement ID. Returns the number of rows
	 * changed.
	 */
	public long actualizaBoton(Context context, Seccion seccion, int id, long fecha) throws IOException {
		// Actualiza los datos de un boton que habia sido registrado anteriormente en la base de datos

		ContentValues cv = new ContentValues();
		cv.put(NOMBRE, seccion.nombre);

		// Si hay un icono guarda en disco el svg correspondiente al icono, mediante un hilo con el metodo  guardaSvg()
		if (seccion.icono != null)
		{
			// la carpeta donde se guardara el icono será "iconosSecciones"
			ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
			File directory = cw.getDir("iconosSecciones", Context.MODE_PRIVATE);
			File holderIcono = new File(directory, seccion.icono + ".svg");

			if (estaDentroDe(directory, holderIcono)) {
				// guardamos en disco el svg correspondiente al icono
				guardaSvg(holderIcono, VariablesGlobales.DatosGenerales.getUrlIconos() + seccion.icono + ".svg");

				// guarda el campo icono a añadir en la base de datos que contendra la ubicacion del icono en local (full path)
				cv.put(ICONO, holderIcono.toString());
			} else
				cv.put(ICONO, "");
		}
		else // si no tuviera icono guardara la cadena vacia
			cv.put(ICONO, "");

		cv.put(PRIVADO, seccion.privado);
		cv.put(ORDEN, seccion.orden);
		cv.put(MOSTRAR, seccion.mostrar);
		if (seccion.seccionAppMovil != null)
			cv.put(CODIGO_SECCION, seccion.seccionAppMovil.codigoSeccion);
		else
			cv.put(CODIGO_SECCION, "");
		cv.put(LINK, seccion.link);
		cv.put(ES_ENLACE_INTERNO, seccion.esEnlaceInterno);
		cv.put(ACTIVO, seccion.activo);
		// Writes seccion.seccionId over the key used in the WHERE clause, so a different value
		// moves the row to a new key.
		cv.put(SECCION_ID_BOTON, seccion.seccionId);
		cv.put(FECHA_MODIFICACION, fecha);

		String whereArgs[] = { String.valueOf(id) };
		long inserccion = database.update(TABLE_BOTONES, cv, SECCION_ID_BOTON + " = ?", whereArgs);

		Log.i(TAG, "actualizaContenido--> " + " id: " + seccion.nombre + ", insercion: "
				+ inserccion);

		return inserccion;
	}

	public ArrayList<Seccion> getListaBotones() {
		// Metodo que busca y devuelve un arraylist con todos los registros de la tabla botones

		ArrayList<Seccion> listaTodasLasSecciones = new ArrayList<>();
		Seccion botonTemp;
		String selectQuery = "SELECT * FROM " + TABLE_BOTONES;
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) { // todos los registros de la tabla se recogeran en un ArrayList
			do {
				botonTemp = new Seccion();
				// Index 0 is the autoincrement ID. Indices 1 to 11 follow CREATE_TABLE_BOTONES
				// order.
				botonTemp.nombre = cursor.getString(1);
				botonTemp.icono = cursor.getString(2);
				botonTemp.privado = cursor.getInt(3) != 0;
				botonTemp.orden = cursor.getInt(4);
				botonTemp.mostrar = cursor.getInt(5) != 0;
				// A null or empty code leaves seccionAppMovil unset, mirroring the "" written by
				// addBoton.
				String codigoAppMovil = cursor.getString(6);
				if (!Funciones.stringNullOrEmpty(codigoAppMovil))
					botonTemp.seccionAppMovil = new Seccion.SeccionAppMovil(codigoAppMovil);
				botonTemp.link = cursor.getString(7);
				botonTemp.esEnlaceInterno = cursor.getInt(8) != 0;
				botonTemp.activo = cursor.getInt(9) != 0;
				botonTemp.seccionId = cursor.getInt(10);
				botonTemp.fechaModificacion = cursor.getLong(11);

				listaTodasLasSecciones.add(botonTemp);

			} while (cursor.moveToNext());
		}
		Log.i(TAG, "getListaBotones--> numero de registros: " + listaTodasLasSecciones.size());
		cursor.close();
		return listaTodasLasSecciones;
	}

	
	/**
	 * Deletes by seccionId. The code is bound as text and matched through numeric affinity.
	 */
	public void borraBoton(String code) {
		// Elimina un boton concreto (localizado a traves de su id)
		// de la base de datos

		database.execSQL("DELETE FROM " + TABLE_BOTONES + " WHERE " + SECCION_ID_BOTON + "=?",
				new Object[]{ String.valueOf(code) });
		Log.i(TAG, "borraBoton--> code: " + code);
	}

	public void borrarBotones() {
		// Elimina todos los registros de la tabla botones
		database.execSQL("delete from " + TABLE_BOTONES);
	}

	/**
	 * The separator is appended so a sibling folder sharing the prefix does not pass. For example,
	 * ".../app_iconosSeccionesX/a.svg" does not start with ".../app_iconosSecciones/". Canonical
	 * paths resolve ".." and symlinks first.
	 */
	private static boolean estaDentroDe(File directory, File archivo) throws IOException {
		// Comprueba que el archivo quede dentro de la carpeta indicada
		String base = directory.getCanonicalPath() + File.separator;
		return archivo.getCanonicalPath().startsWith(base);
	}

	private static void cerrar(Closeable c) {
		// Cierra el flujo indicado si esta abierto
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once after starting the thread. Failures are only printed, and the caller cannot
	 * tell whether the file was written.
	 */
	private void saveToInternalStorage(final Context context, final File holderImagen, final String urlImagen) throws IOException{
		// Este metodo descarga la imagen y la guarda en la ubicacion que se le indique

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Carga en memoria la imagen desde el servidor
				URL url = null;
				try {
					url = new URL(urlImagen);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				Bitmap bmp = null;
				InputStream entrada = null;
				try {
					entrada = url.openConnection().getInputStream();
					bmp = BitmapFactory.decodeStream(entrada);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					cerrar(entrada);
				}
				// Sin imagen descargada no se crea ningun archivo
				if (bmp == null)
					return;

				// Guarda la imagen en disco
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(holderImagen);
					// Always written as PNG whatever the source format. PNG is lossless, so the
					// quality value 100 has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					Log.i(TAG, "saveToInternalStorage-->  imagen: " + holderImagen.toString() + " guardada");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();

	}

	/**
	 * Copies the SVG bytes unchanged on a background thread. The local file keeps the ".svg" name
	 * used in the URL.
	 */
	private void guardaSvg(final File icono, final String urlSvgLocation){
	    Thread t = new Thread(new Runnable(){
	        public void run() {
	    		InputStream is = null;
	    		FileOutputStream fos = null;
	    		try {
	    			is = new URL(urlSvgLocation).openStream();

	    			fos = new FileOutputStream(icono);
	    			int inByte;
	    			// read() returns -1 only at end of stream, so every byte up to that point is
	    			// copied.
	    			while((inByte = is.read())!=-1) {
	    			  fos.write(inByte);
	    			}
	    			is.close();
	    			fos.close();
	    			Log.i(TAG, "guardaSvg--> "+" icono: " +icono.toString()+" guardado");

	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			cerrar(is);
	    			cerrar(fos);
	    			if (fos != null)
	    				icono.delete();
	    		}

	        }
	    });
	    t.start();
	}	
}
