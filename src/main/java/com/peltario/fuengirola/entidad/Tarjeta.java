/*
 * Carries one card's data as ten String values set only by the constructor; no setters exist, so a
 * changed value needs a new instance.
 */
package com.peltario.fuengirola.entidad;

public class Tarjeta {

	private String apellidos;
	private String email;
	private String estado;
	private String foto;
	private String idCiudadano;
	private String idTarjeta;
	private String nombre;
	private String uid;
	private String telefono;
	private String tipo;
	
	public String getApellidos() {
		return apellidos;
	}

	public String getEmail() {
		return email;
	}

	public String getEstado() {
		return estado;
	}

	public String getFoto() {
		return foto;
	}

	public String getIdCiudadano() {
		return idCiudadano;
	}

	public String getIdTarjeta() {
		return idTarjeta;
	}

	public String getNombre() {
		return nombre;
	}

	public String getUid() {
		return uid;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getTipo() {
		return tipo;
	}
	
	/**
	 * All ten parameters are Strings, so a wrong argument order is not caught by the compiler; the
	 * order here also differs from the similar fields in Ciudadano.
	 */
	public Tarjeta(String apellidos, String email, String estado,
			String foto, String idCiudadano, String idTarjeta, String nombre,
			String uid, String telefono, String tipo) {
		super();
		this.apellidos = apellidos;
		this.email = email;
		this.estado = estado;
		this.foto = foto;
		this.idCiudadano = idCiudadano;
		this.idTarjeta = idTarjeta;
		this.nombre = nombre;
		this.uid = uid;
		this.telefono = telefono;
		this.tipo = tipo;
	}

}
