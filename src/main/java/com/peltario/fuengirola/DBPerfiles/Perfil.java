package com.peltario.fuengirola.DBPerfiles;

/**
 * Plain holder for one perfiles row. The field order mirrors the column positions.
 */
public class Perfil {

	// Clase para introducir/editar/leer datos de la tabla perfiles
	public int id; // 0-->campo de la id
	public	String alias; // 1-->campo alias del perfil
	public	String login; // 2-->campo login del perfil
	public	String pass; // 3-->campo contraseña del perfil


	
}
