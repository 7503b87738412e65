/*
 * Entry screen that needs a citizen id in the "id" extra and the stored citizen and app tokens. It
 * loads the citizen summary and then the card details on chained background threads and stores
 * them in the static ciudadano and tarjeta fields for later screens before opening MainActivity.
 * Any failure clears stored data through Funciones.limpiaDatos, shows a message and closes.
 * Alongside this, it fetches the FCM token to register the device, and on each resume fetches the
 * topic list to unsubscribe. The backPermitido flag makes loading start only once and blocks the
 * back button afterwards.
 */
package com.peltario.fuengirola.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.peltario.fuengirola.MainApplication;
import com.peltario.fuengirola.R;
import com.peltario.fuengirola.VariablesGlobales;
import com.peltario.fuengirola.entidad.Ciudadano;
import com.peltario.fuengirola.entidad.Tarjeta;
import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.WSRest;
import com.peltario.fuengirola.webservices.modelos.ObjetoRespuestaQr;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetAllTopics;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInfoResumenCiudadano;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInformacionTarjetaApi;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

	private String idCiudadano;
	private MainApplication mainApplication;
	/**
	 * Kept in a field because cargaTarjeta reads it later to build the Ciudadano.
	 */
	public RespuestaInfoResumenCiudadano respuestaInformacionCiudadanoApi;
	/**
	 * Static so other activities can read the loaded citizen and card; SolicitarPagoActivity
	 * closes itself when ciudadano is null.
	 */
	public static Ciudadano ciudadano;
	public static Tarjeta tarjeta;
	public static ArrayList<ObjetoRespuestaQr> qrsBus =new ArrayList<>();
	public static int seleccionado = 0;
	/**
	 * Holds the last FCM token received, or the empty string until the token task succeeds.
	 */
	public static String fcmToken = "";

	/**
	 * Stays true until cargaInformacion runs; after that, back presses are ignored and neither
	 * onCreate nor onResume starts a second load.
	 */
	private Boolean backPermitido=true;


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, independently of whether loading proceeds.
		desuscribirTopics();

		idCiudadano = getIntent().getStringExtra("id");
		// onCreate only starts loading when these values are present; otherwise the screen closes
		// here.
		if(Funciones.stringNullOrEmpty(idCiudadano) ||
				Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTokenCiudadano()) ||
				Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTOKEN_APP())) {
			finish();
		}else{
			if(backPermitido) {
				cargaInformacion();
			}
		}
	}

	private void desuscribirTopics(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final RespuestaGetAllTopics r = WSRest.getTopics();
				if(r!=null){
					// An error code of "0" counts as success for this endpoint, as in
					// cargaCiudadano.
					if(r.respuesta!=null &&
							r.respuesta.error!=null &&
							r.respuesta.error.equals("0")){
						Funciones.desuscribirTopicsCiudadano(r.topics);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in_animation, R.anim.fade_out_animation);
		setContentView(R.layout.activity_splash);

		mainApplication = (MainApplication) getApplication();
		idCiudadano = getIntent().getStringExtra("id");

		// The token arrives asynchronously; only a successful task triggers device registration.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							Log.d("FCMLog", "getInstanceId failed", task.getException());
							return;
						}

						fcmToken = task.getResult();
						dispositivoEstablece(fcmToken);
						Log.d("FCMLog", "token: " + fcmToken);
					}
				});

		// onCreate runs before onResume, so on first launch loading starts here, and the onResume
		// call is skipped because backPermitido is already false.
		if(backPermitido &&
				!Funciones.stringNullOrEmpty(idCiudadano) &&
				!Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTokenCiudadano()) &&
				!Funciones.stringNullOrEmpty(VariablesGlobales.DatosGenerales.getTOKEN_APP())){
			cargaInformacion();
		}
	}

	@SuppressLint("HardwareIds")
	private String obtenerIMEI(){
		String imei = "";
		// Returns the empty string when phone-state permission is denied.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {

			// On Android 10 (Q) and later the ANDROID_ID setting is used. Earlier versions use the
			// telephony device id and fall back to ANDROID_ID when it is null.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				imei = android.provider.Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}else{
				TelephonyManager telephonyManager =  ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
				if(telephonyManager.getDeviceId()!=null){
					imei = telephonyManager.getDeviceId();
				}else{
					imei = android.provider.Settings.Secure.getString(getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
				}
			}
		}
		return imei;
	}

	/* Devuelve la versión del SDK de Android */
	public String getAndroidVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getAppVersion(){
		return String.valueOf(getAppVersionInt());
	}

	/**
	 * Returns null when the package lookup fails, so getAppVersion then produces the text "null"
	 * through String.valueOf(Object).
	 */
	public Integer getAppVersionInt(){
		int v = 0;
		try {
			v = getBaseContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return v;
	}

	/**
	 * obtenerIMEI and the web call run together on a worker thread.
	 */
	private void dispositivoEstablece(final String idFcm){
		new Thread(new Runnable() {
			@Override
			public void run() {
				WSRest.dispositivoEstablece(SplashActivity.this,
						obtenerIMEI(),
						idFcm,
						Funciones.getDeviceName(),
						getAndroidVersion(),
						getAppVersion());
			}
		}).start();
	}


	public void cargaInformacion() {
		// The flag is cleared before the connectivity check, so back stays blocked even on the
		// path that finishes for lack of connection.
		backPermitido=false;

		if(Funciones.checkConexionInternet(SplashActivity.this)){
			new Thread(new Runnable() {
				public void run() {
					cargaCiudadano();
				}}
			).start();
		}else{
			Toast.makeText(this, getString(R.string.error_conexion), Toast.LENGTH_SHORT).show();
			Funciones.limpiaDatos(this);
			finish();
		}
	}

	/**
	 * Branches on the summary reply. With error "0" and state "ACTIVO" the card is loaded next.
	 * Any other state shows the blocked-user message, a non-"0" error shows the service message,
	 * and a missing reply shows a generic error. Every failure clears stored data and closes.
	 */
	public void cargaCiudadano(){
		new Thread(new Runnable() {
			public void run() {
				respuestaInformacionCiudadanoApi = WSRest.infoResumenCiudadano(idCiudadano);
				if(respuestaInformacionCiudadanoApi!=null &&
						respuestaInformacionCiudadanoApi.respuesta!=null &&
						respuestaInformacionCiudadanoApi.respuesta.error!=null){
					if(respuestaInformacionCiudadanoApi.respuesta.error.equals("0")){
						if(respuestaInformacionCiudadanoApi.estado.equals("ACTIVO")){
							cargaTarjeta(respuestaInformacionCiudadanoApi.idTarjeta);
						}else{

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(SplashActivity.this, getResources().getString(R.string.usuario_esta_bloqueado), Toast.LENGTH_SHORT).show();
									Funciones.limpiaDatos(SplashActivity.this);
									finish();
								}
							});
						}
					}else{
						runOnUiThread(new Runnable() {
							public void run() {

								Funciones.limpiaDatos(SplashActivity.this);
								Toast.makeText(SplashActivity.this.getApplicationContext(), respuestaInformacionCiudadanoApi.respuesta.error_mensaje,
										Toast.LENGTH_LONG).show();
							}
						});
						Log.wtf("prueba","error c: " + respuestaInformacionCiudadanoApi.respuesta.error_mensaje);
						// finish runs right away on the worker thread while the toast is still
						// queued for the UI thread.
						finish();
					}
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							Funciones.limpiaDatos(SplashActivity.this);
							Toast.makeText(SplashActivity.this.getApplicationContext(),
									getResources().getString(R.string.error_generico),
									Toast.LENGTH_LONG).show();
						}
					});
					finish();
				}
			}
		}).start();
	}

	public void cargaTarjeta(final String idTarjeta){
		new Thread(new Runnable() {
			public void run() {
				final RespuestaInformacionTarjetaApi r = WSRest.informacionTarjetaApi(idTarjeta);
				if(r!=null){
					// Unlike the citizen endpoint, this one signals success with a null error
					// field.
					if(r.error==null){

						/* Establecemos el ciudadano con la información obtenida */
						ciudadano = new Ciudadano(respuestaInformacionCiudadanoApi.apellidos,
								respuestaInformacionCiudadanoApi.direccion,
								respuestaInformacionCiudadanoApi.documento,
								respuestaInformacionCiudadanoApi.email,
								respuestaInformacionCiudadanoApi.estado,
								respuestaInformacionCiudadanoApi.fechaNacimiento,
								respuestaInformacionCiudadanoApi.foto,
								respuestaInformacionCiudadanoApi.idCiudadano,
								respuestaInformacionCiudadanoApi.nombre,
								respuestaInformacionCiudadanoApi.telefono,
								null,
								respuestaInformacionCiudadanoApi.idTarjeta,
								respuestaInformacionCiudadanoApi.movil,
								respuestaInformacionCiudadanoApi.tipoCiudadano,
								respuestaInformacionCiudadanoApi.topics,
								respuestaInformacionCiudadanoApi.biometricOnboardingCompleted);

						/* Establecemos la tarjeta */
						tarjeta = new Tarjeta(r.apellidos,
								r.email,
								r.estado,
								r.foto,
								r.idCiudadano,
								r.idTarjeta,
								r.nombre,
								ciudadano.getUid(),
								"",
								r.tipo);

						loginPersist();
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								Funciones.limpiaDatos(SplashActivity.this);
								Toast.makeText(SplashActivity.this.getApplicationContext(),
										r.error_mensaje,
										Toast.LENGTH_LONG).show();
							}
						});
						Log.wtf("prueba","error t: " +r.error_mensaje);
						finish();
					}
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							Funciones.limpiaDatos(SplashActivity.this);
							Toast.makeText(SplashActivity.this.getApplicationContext(),
									getResources().getString(R.string.error_generico),
									Toast.LENGTH_LONG).show();
						}
					});
					finish();
				}
			}
		}).start();
	}

	/**
	 * Finishing after starting MainActivity keeps this screen out of the back stack.
	 */
	public void loginPersist() {
		Intent i = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onBackPressed() {
		if(backPermitido) {
			super.onBackPressed();
		}
	}
}
