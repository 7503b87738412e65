/*
 * Carries one citizen's profile as plain values filled in once through the constructor. Only the
 * photo and the biometric-onboarding flag can change afterwards, through their setters. The topics
 * list and the birth date are stored and returned as the same object references, so any holder of
 * either shares changes with this instance.
 */
package com.peltario.fuengirola.entidad;

import java.util.ArrayList;
import java.util.Date;

/**
 * Clase que encapsula la información de un determinado ciudadano.
 *
 */
public class Ciudadano {

	private String apellidos;
	private String direccion;
	private String documento;
	private String email;
	private String estado;
	private Date fechaNacimiento;
	private String foto;
	private String idCiudadano;
	private String nombre;
	private String telefono;
	private String uid;
	private String idTarjeta;
	private String movil;
	private String tipoCiudadano;
	/**
	 * The list passed to the constructor is kept as is, not copied, so later edits by the caller
	 * show through getTopics.
	 */
	private ArrayList<String> topics;
	private boolean biometricOnboardingCompleted;

	/**
	 * Most parameters are Strings in a fixed positional order, so swapped arguments compile
	 * silently; match the order of the field assignments below.
	 */
	public Ciudadano(String apellidos, String direccion, String documento, String email, String estado,
					 Date fechaNacimiento, String foto, String idCiudadano, String nombre, String telefono, String uid,
					 String idTarjeta, String movil, String tipoCiudadano, ArrayList<String> topics,
					 boolean biometricOnboardingCompleted) {
		super();
		this.apellidos = apellidos;
		this.direccion = direccion;
		this.documento = documento;
		this.email = email;
		this.estado = estado;
		this.fechaNacimiento = fechaNacimiento;
		this.foto = foto;
		this.idCiudadano = idCiudadano;
		this.nombre = nombre;
		this.telefono = telefono;
		this.uid = uid;
		this.idTarjeta = idTarjeta;
		this.movil = movil;
		this.tipoCiudadano = tipoCiudadano;
		this.topics = topics;
		this.biometricOnboardingCompleted = biometricOnboardingCompleted;
	}

	/**
	 * One of only two setters; every other field keeps its constructor value for the life of the
	 * object.
	 */
	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getApellidos() {
		return apellidos;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getDocumento() {
		return documento;
	}

	public String getEmail() {
		return email;
	}

	public String getEstado() {
		return estado;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it changes this citizen's birth
	 * date.
	 */
	public Date getFechaNacimiento() {
		return fechaNacimiento;
	}

	public String getFoto() {
		return foto;
	}

	public String getIdCiudadano() {
		return idCiudadano;
	}

	public String getNombre() {
		return nombre;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getUid() {
		return uid;
	}

	public String getIdTarjeta() {
		return idTarjeta;
	}

	public String getMovil() {
		return movil;
	}

	public String getTipoCiudadano() {
		return tipoCiudadano;
	}

	public ArrayList<String> getTopics() {
		return topics;
	}

	/**
	 * Reads biometricOnboardingCompleted; the getter and setter names differ from the field name,
	 * so a search for either name finds only part of the uses.
	 */
	public boolean getRegistradoFacephi() {
		return biometricOnboardingCompleted;
	}

	public void setRegistradoFacephi(boolean isRegistradoFacephi) {
		this.biometricOnboardingCompleted = isRegistradoFacephi;
	}
}
