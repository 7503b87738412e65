package com.peltario.fuengirola.webservices;

import static com.peltario.fuengirola.VariablesGlobales.DatosGenerales.URL_CMS;
import static com.peltario.fuengirola.VariablesGlobales.DatosGenerales.WADL_URL;
import static com.peltario.fuengirola.VariablesGlobales.DatosGenerales.getURLApi;
import static com.peltario.fuengirola.VariablesGlobales.DatosGenerales.idiomaSeleccionado;
import static com.peltario.fuengirola.funciones.Funciones.dateToWSString;
import static com.peltario.fuengirola.funciones.Funciones.fechaToString;
import static com.peltario.fuengirola.funciones.Funciones.stringNullOrEmpty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAltaCitaPreviaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAnimalesAlta;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAnimalesBaja;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAnimalesListar;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAsignacionesMultiplesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaAsignarBonoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaBonosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaCancelarCitaPrevia;
import com.peltario.fuengirola.webservices.respuestas.RespuestaCentrosAsociadosConBeneficioApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaComprobarVersionApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaConsultaBonosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaDispositivoEstablece;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenerarTokenCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenerarTokenPagoVirtualApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGenericaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetAllTopics;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetCitasCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetContenidoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetContenidosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetCuposSeleccionablesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetCursos;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetMobileConfig;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetQrBeneficioApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetQrBonoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetSeccionesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetTiposIncidencias;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetTokenCronos;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIncidenciaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIncidenciaDetalleApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInfoResumenCiudadano;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInformacionCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInformacionTarjetaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIniciarOperacion;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInsertarCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaInsertarImagenApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaIsPadronValidoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoAccesosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoComprasApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoIncidenciasCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoOperacionesEcommerce;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoRecargasApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListadoUsosBonoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaListarCalendariosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaMisReservas;
import com.peltario.fuengirola.webservices.respuestas.RespuestaModificarPasswordApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaNotificacionesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaPaisesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaPaymentApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSaldoTarjetaApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosAsociadosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosAsociadosCategoriasApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosMunicipalesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllCentrosMunicipalesCategoriasApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllEventosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllEventosCategoriasApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectAllTiposBeneficiosApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaSelectCentrosMunicipalesApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaTarjetasPagoToken;
import com.peltario.fuengirola.webservices.respuestas.RespuestaUpdateIdFcmApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidaUserCiudadanoApi;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidarDocumento;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRest {
	/**
	 * Milliseconds. Helpers without a timeout parameter, and llamadaPatch, use it as the connect
	 * timeout. The retrying helpers use it as the overall, connect and response timeout when the
	 * caller passes -1. Callers that need longer pass their own value, such as 20000, 30000, 40000
	 * or 60000 ms.
	 */
	private static final int TIMEOUT_WS = 10000;
	/**
	 * Default number of attempts, used when a caller passes -1 as intentos; with a value of 1, a
	 * failed request is not repeated.
	 */
	private static final int INTENTOS = 1;
	/**
	 * Shared holder that the response callbacks write into. Each helper clears it before sending
	 * and returns whatever the callback left in it once the blocking call is back; the helpers are
	 * synchronized, so calls from several threads don't take each other's reply. The public
	 * methods declare a local variable with the same name, which hides this field inside their
	 * bodies. Those methods only ever read the helper's return value.
	 */
	private static JSONObject jsonRespuesta;
	/**
	 * Holder for the decoded image that llamadaImagenes returns. It plays the same role for
	 * bitmaps that jsonRespuesta plays for JSON and is written under the same class lock.
	 */
	private static Bitmap bitmapImage;
	private String URL;
	private static final String LOG_TAG = "WebService";
	private static DateFormat dtf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	/**
	 * Constant switch for the logging in llamada, llamadaCMS and llamadaCMSPost. Because it is
	 * true, those branches run on every call and can write whole request parameters and response
	 * bodies to the log.
	 */
	private static final boolean LOG_DEBUG = true;

	/**
	 * Every request method is static, so callers don't need an instance; the constructor only
	 * copies WADL_URL into the URL field.
	 */
	public WSRest() {
		URL = WADL_URL;
	}

	/**
	 * Metodo generico llamada Webservice metodo GET
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamada(SyncHttpClient httpClient, String metodo,
			RequestParams params) {
		// Starting from null means a body that fails to parse in this call gives null, never a
		// leftover object from the previous request.
		jsonRespuesta = null;
		// Plain concatenation with no separator added, so any slash between base and path has to
		// come from one side. The metodo values in this class never start with a slash and
		// sometimes end with one, as in "Ciudadanos/updateIdFcm/".
		final String webserviceURL = getURLApi() + metodo;
		// This GET variant takes no attempt count or timeout, so it makes a single attempt and
		// only the connect timeout is set.
		httpClient.setConnectTimeout(TIMEOUT_WS);
		// getCabeceraIdioma() returns an empty string for any language other than es, fi and en;
		// in that case the request goes out without an Accept-Language header.
		if (!stringNullOrEmpty(getCabeceraIdioma()))
			httpClient.addHeader("Accept-Language", getCabeceraIdioma());

		// The holder was set to null a few lines above, so this branch always runs and exactly one
		// GET is sent.
		if (jsonRespuesta == null) {
			// For GET, loopj appends params to the URL as a query string. SyncHttpClient blocks
			// the calling thread until the request ends or times out.
			httpClient.get(webserviceURL, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int status, Header[] header,
								byte[] body) {
							try {
								// The library sends statuses of 300 and above to onFailure, so
								// only 2xx bodies reach this point. A 2xx body that is not a JSON
								// object (an array, empty text or HTML) throws JSONException and
								// leaves the holder null. The caller then gets the same null as
								// for a network failure.
								jsonRespuesta = new JSONObject(new String(body));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int status, Header[] headers,
								byte[] b, Throwable e) {
							// A timeout, a refused connection and an error status all end as null.
							// The status code is not passed on, so callers can't tell these cases
							// apart.
							jsonRespuesta = null;
							if (LOG_DEBUG) {
								// The error body is logged only if the server sent one. b is null
								// when the request failed before any response arrived, for example
								// on a connect timeout.
								if (b != null) {
									Log.wtf("prueba", "res: "+ new String(b));
									Log.i("webserviceRest", "metodo: "+ metodo + " - respuesta: "+ new String(b));
								}
							}
						}

						@Override
						public boolean getUseSynchronousMode() {
							return false;
						}
					});
		}
		// Returns the parsed reply or null; the public methods turn it into their response class
		// through its toString() text.
		return jsonRespuesta;
	}

	/**
	 * Metodo generico llamada Webservice metodo GET
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamada(Context context,
			SyncHttpClient httpClient, String metodo, RequestParams params,
			StringEntity entity, int intentos, int timeout) {
		// Besides clearing any earlier reply, the reset guarantees that the first pass of the
		// retry loop below always sends a request.
		jsonRespuesta = null;
		final String webserviceURL = getURLApi() + metodo;

		if (!stringNullOrEmpty(getCabeceraIdioma()))
			httpClient.addHeader("Accept-Language", getCabeceraIdioma());
		// -1 stands for the class default of one attempt; any other value is used as given. With
		// 0, or with a negative value other than -1, the loop never runs and the method returns
		// null without sending anything.
		if (intentos == -1)
			intentos = INTENTOS;

		// -1 stands for TIMEOUT_WS (10000 ms). The chosen value is then applied to the overall,
		// connect and response timeouts alike.
		if (timeout == -1)
			timeout = TIMEOUT_WS;
		httpClient.setTimeout(timeout);
		httpClient.setConnectTimeout(timeout);
		httpClient.setResponseTimeout(timeout);

		// Repeats only while nothing has been stored. Example: with intentos 3, the first attempt
		// times out and onFailure leaves null, so a second GET is sent. If that one returns a JSON
		// object, the third pass skips the request and the object is returned.
		for (int i = 1; i <= intentos; i++) {
			if (jsonRespuesta == null) {
				// Sends entity as the body of the GET, with content type
				// application/json;charset=utf-8. The context is passed so loopj can associate the
				// request with it.
				httpClient.get(context, webserviceURL, entity,
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int status, Header[] headers,
									byte[] jsonString) {
								try {
									jsonRespuesta = new JSONObject(new String(
											jsonString));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int status,
									Header[] hreaders, byte[] jsonString,
									Throwable e) {
								jsonRespuesta = null;
							}

							@Override
							public boolean getUseSynchronousMode() {
								return false;
							}

						});
			}
		}
		return jsonRespuesta;
	}

	/**
	 * Metodo generico llamada Webservice metodo DELETE
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaDelete(SyncHttpClient httpClient,
			String metodo, RequestParams params) {
		// Unlike llamada, this DELETE variant adds no Accept-Language header. It carries only
		// params, so any data has to travel in the query string.
		jsonRespuesta = null;
		final String webserviceURL = getURLApi() + metodo;
		httpClient.setConnectTimeout(TIMEOUT_WS);

		if (jsonRespuesta == null) {
			// Single DELETE with params appended to the URL. baja calls it with empty params, so
			// the citizen is identified only by the Authorization header.
			httpClient.delete(webserviceURL, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int status, Header[] header,
								byte[] body) {
							try {
								// As in the other helpers, a 2xx body that is not a JSON object
								// leaves the holder null.
								jsonRespuesta = new JSONObject(new String(body));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int status, Header[] headers,
								byte[] b, Throwable e) {
							jsonRespuesta = null;
						}

						@Override
						public boolean getUseSynchronousMode() {
							return false;
						}
					});
		}

		return jsonRespuesta;
	}

	/**
	 * Metodo generico llamada Webservice metodo DELETE
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaDelete(Context context,
			SyncHttpClient httpClient, String metodo, RequestParams params,
			StringEntity entity, int intentos, int timeout) {
		// DELETE with a JSON body. AnimalesBaja uses it, sending idAnimal and idCiudadano in
		// entity rather than in the URL.
		jsonRespuesta = null;
		final String webserviceURL = getURLApi() + metodo;
		if (!stringNullOrEmpty(getCabeceraIdioma()))
			httpClient.addHeader("Accept-Language", getCabeceraIdioma());
		// Same -1 defaults as the other retrying helpers: one attempt and a 10000 ms timeout,
		// applied to the overall, connect and response timeouts.
		if (intentos == -1)
			intentos = INTENTOS;

		if (timeout == -1)
			timeout = TIMEOUT_WS;
		httpClient.setTimeout(timeout);
		httpClient.setConnectTimeout(timeout);
		httpClient.setResponseTimeout(timeout);
		// Another attempt is made only while no JSON object has been stored; with the intentos of
		// 1 that callers here pass, exactly one DELETE is sent.
		for (int i = 1; i <= intentos; i++) {
			if (jsonRespuesta == null) {
				// The body goes out as application/json;charset=utf-8 together with the DELETE.
				httpClient.delete(context, webserviceURL, entity,
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int status, Header[] header,
									byte[] body) {
								try {
									jsonRespuesta = new JSONObject(new String(
											body));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int status,
									Header[] headers, byte[] body, Throwable e) {
								jsonRespuesta = null;
							}

							@Override
							public boolean getUseSynchronousMode() {
								return false;
							}
						});
			}
		}
		return jsonRespuesta;
	}

	/**
	 * Metodo generico llamada Webservice metodo POST
	 * 
	 * @param context:
	 *            contexto desde el que se realizara la llamada
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @param intentos:
	 *            numero de intentos para obtener respuesta del WS
	 * @param timeout:
	 *            tiempo maximo de espera a la respuesta del WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaPost(Context context,SyncHttpClient httpClient, String metodo, RequestParams params,StringEntity entity, int intentos, int timeout) {

		// Shared POST helper for the write calls. It clears the holder, builds the URL from
		// getURLApi(), adds the language header, resolves the -1 defaults and posts entity.
		jsonRespuesta = null;
		final String webserviceURL = getURLApi() + metodo;
		if (!stringNullOrEmpty(getCabeceraIdioma()))
			httpClient.addHeader("Accept-Language", getCabeceraIdioma());
		// Every caller in this class passes 1, so a POST is never repeated. This keeps a
		// non-idempotent call such as purchase or asignarBonoApi from being sent twice by this
		// loop.
		if (intentos == -1)
			intentos = INTENTOS;

		// Callers pass -1 for the 10000 ms default. validarDocumento (40000), livenessAuthenticate
		// (60000) and solicitarCursoPago (20000) pass longer values.
		if (timeout == -1)
			timeout = TIMEOUT_WS;
		// Setting all three timeouts from one value means a slow server response is bounded by the
		// same limit as the connection setup.
		httpClient.setTimeout(timeout);
		httpClient.setConnectTimeout(timeout);
		httpClient.setResponseTimeout(timeout);

		// Retries only while no JSON object has been stored. A parse failure on a 2xx reply also
		// leaves null, so with intentos above 1 it would trigger another POST.
		for (int i = 1; i <= intentos; i++) {
			if (jsonRespuesta == null) {
				// The JSON text of entity is the request body, sent as
				// application/json;charset=utf-8.
				httpClient.post(context, webserviceURL, entity,
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int status, Header[] headers,byte[] body) {
								try {
									// Decodes the bytes with the platform default charset, which
									// is UTF-8 on Android, before parsing them as a JSON object.
									jsonRespuesta = new JSONObject(new String(body));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int status, Header[] headers,byte[] body, Throwable e) {
								// A failed POST, whether by timeout or error status, leaves null,
								// and the caller then returns null or, in livenessAuthenticate, a
								// built error reply.
								jsonRespuesta = null;
							}

							@Override
							public boolean getUseSynchronousMode() {
								return false;
							}
						});
			}
		}
		return jsonRespuesta;
	}

	/**
	 * Metodo generico llamada Webservice metodo Patch
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaPatch(Context context,
			SyncHttpClient httpClient, String metodo, RequestParams params,
			StringEntity entity, int intentos, int timeout) {
		// A single PATCH is sent with a 10000 ms connect timeout and no Accept-Language header.
		// The intentos and timeout arguments don't change that; callers here pass 1 and -1.
		jsonRespuesta = null;
		final String webserviceURL = getURLApi() + metodo;
		httpClient.setConnectTimeout(TIMEOUT_WS);

		if (jsonRespuesta == null) {
			// The JSON body is sent as application/json;charset=utf-8. The three
			// notification-marking methods are the callers of this helper in this class.
			httpClient.patch(context, webserviceURL, entity,
					"application/json;charset=utf-8",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] body) {
							try {
								jsonRespuesta = new JSONObject(new String(body));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int status, Header[] headers,
								byte[] body, Throwable e) {
							jsonRespuesta = null;
						}

						@Override
						public boolean getUseSynchronousMode() {
							return false;
						}
					});
		}
		return jsonRespuesta;
	}

	/**
	 * Metodo generico llamada Webservice metodo PUT
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @param intentos:
	 *            numero de intentos para obtener respuesta del WS
	 * @param timeout:
	 *            tiempo maximo de espera a la respuesta del WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaPut(Context context,
			SyncHttpClient httpClient, String metodo, RequestParams params,
			StringEntity entity, int intentos, int timeout) {
		// PUT helper with the same structure as llamadaPost: reset, URL, language header, -1
		// defaults, retry loop. modificarFotoCiudadanoApi, both image uploads and
		// cancelarCitaPrevia call it.
		jsonRespuesta = null;
		final String webserviceURL = getURLApi() + metodo;
		if (!stringNullOrEmpty(getCabeceraIdioma()))
			httpClient.addHeader("Accept-Language", getCabeceraIdioma());
		// -1 gives one attempt, and 0 sends nothing and returns null; the same rule holds as in
		// the other retrying helpers.
		if (intentos == -1)
			intentos = INTENTOS;

		if (timeout == -1)
			timeout = TIMEOUT_WS;
		httpClient.setTimeout(timeout);
		httpClient.setConnectTimeout(timeout);
		httpClient.setResponseTimeout(timeout);

		// With intentos 2, a first PUT that fails leads to a second PUT. A first PUT that returns
		// a JSON object stops the loop.
		for (int i = 1; i <= intentos; i++) {
			if (jsonRespuesta == null) {
				httpClient.put(context, webserviceURL, entity,
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int status, Header[] headers,
									byte[] body) {
								try {
									jsonRespuesta = new JSONObject(new String(
											body));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int status,
									Header[] headers, byte[] body, Throwable e) {
								jsonRespuesta = null;
							}

							@Override
							public boolean getUseSynchronousMode() {
								return false;
							}
						});
			}
		}
		return jsonRespuesta;
	}

	/**
	 * Devuelve el idioma seleccionado para ser pasado a los webservices en la
	 * cabecera.
	 * 
	 * @return idioma seleccionado
	 */
	private static String getCabeceraIdioma() {
		// Maps the two-letter app language to a language tag: "es" gives "es-ES", "fi" gives
		// "fi-FI" and "en" gives "en-US". Any other code gives an empty string, and the helpers
		// then send no header. idiomaSeleccionado must not be null, because equals is called on
		// it.
		String resultado = "";
		if (idiomaSeleccionado.equals("es"))
			resultado = "es-ES";
		else if (idiomaSeleccionado.equals("fi"))
			resultado = "fi-FI";
		else if (idiomaSeleccionado.equals("en"))
			resultado = "en-US";
		return resultado;
	}

	/* LLAMADAS A WEBSERVICES DE CMS */
	/**
	 * llamadaCms Metodo generico llamada Webservice metodo GET
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaCMS(SyncHttpClient httpClient,
			String metodo) {
		// Delegates with null params, so the GET goes to URL_CMS + metodo with no query string.
		// Both overloads are synchronized on the class, and Java's reentrant locks let this nested
		// call take the lock again.
		return llamadaCMS(httpClient, metodo, null);
	}

	/**
	 * llamadaCms Metodo generico llamada Webservice metodo GET
	 * 
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param params:
	 *            parametros que queremos pasar al WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaCMS(SyncHttpClient httpClient,
			String metodo, RequestParams params) {
		// Same reset rule as the other helpers: a failed parse in this call can't return an
		// earlier reply.
		jsonRespuesta = null;
		// The base here is URL_CMS, not getURLApi(), and no Accept-Language header is added in
		// this helper.
		final String webserviceURL = URL_CMS + metodo;
		httpClient.setConnectTimeout(TIMEOUT_WS);
		// Because the ifs are nested, params are logged only when they exist and LOG_DEBUG is on;
		// a null params from the two-argument overload is never logged.
		if (params != null)
			if (LOG_DEBUG)
				Log.i("webserviceCMS", "metodo: " + metodo + " - params: "
						+ params.toString());

		if (jsonRespuesta == null) {
			// A null params means loopj sends the URL exactly as built, with no query string.
			httpClient.get(webserviceURL, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] body) {
							try {
								jsonRespuesta = new JSONObject(new String(body));
								if (LOG_DEBUG) {
									Log.i("webserviceCMS", "metodo: " + metodo
											+ " - respuesta: "
											+ new String(body));
								}
							} catch (JSONException e) {
								// A 2xx body that isn't a JSON object leaves the holder null, and
								// the exception message is written to the log.
								e.printStackTrace();
								Log.wtf("prueba", e.getMessage());
							}
						}

						@Override
						public void onFailure(int status, Header[] headers,
								byte[] body, Throwable e) {
							jsonRespuesta = null;
							// If e.getMessage() is null, string concatenation logs "th: null"
							// instead of throwing.
							Log.wtf("prueba", "th: " + e.getMessage());
						}

						@Override
						public boolean getUseSynchronousMode() {
							return false;
						}
					});
		}
		return jsonRespuesta;
	}

	/**
	 * llamadaCmsPost Metodo generico llamada Webservice metodo POST
	 * 
	 * @param context:
	 *            contexto desde el que se realizara la llamada
	 * @param httpClient:
	 *            cliente http desde el que se realizara la llamada
	 * @param metodo:
	 *            metodo al que llamar en el WS
	 * @param entity:
	 *            cuerpo JSON que queremos pasar al WS
	 * @return jsonrespuesta: null si se ha producido algun error, en caso
	 *         contrario contiene la respuesta del WS en formato JSON
	 */
	private static synchronized JSONObject llamadaCMSPost(Context context,
			SyncHttpClient httpClient, String metodo, StringEntity entity) {
		// POST to URL_CMS with a single attempt. The content type is application/json without a
		// charset parameter, unlike the utf-8 form used by llamadaPost.
		jsonRespuesta = null;
		final String webserviceURL = URL_CMS + metodo;
		httpClient.setConnectTimeout(TIMEOUT_WS);
		if (jsonRespuesta == null) {
			httpClient.post(context, webserviceURL, entity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int status, Header[] headers,
								byte[] body) {
							try {
								jsonRespuesta = new JSONObject(new String(body));
								// Request and response are logged only after a successful parse,
								// so a failed call leaves no log of what was sent.
								if (LOG_DEBUG) {
									Log.i("webserviceRest", "metodo: " + metodo
											+ " - llamada: "
											+ entity.toString());
									Log.i("webserviceRest", "metodo: " + metodo
											+ " - respuesta: "
											+ new String(body));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.wtf("prueba", e.getMessage());
							}
						}

						@Override
						public void onFailure(int status, Header[] headers,
								byte[] body, Throwable e) {
							jsonRespuesta = null;
							Log.wtf("prueba", "th: " + e.getMessage());
						}

						@Override
						public boolean getUseSynchronousMode() {
							return false;
						}
					});
		}
		return jsonRespuesta;
	}

	/**
	 * validaUserGenericoApi
	 * 
	 * @param context
	 *            :
	 * @param username
	 * @param password
	 * @return devolucion de WS transformada en objeto
	 */
	public static RespuestaValidaUserCiudadanoApi validaUserGenericoApi(
			Context context, String username, String password) {
		// Sends the same login request as validaUserCiudadanoApi. The difference is that this one
		// returns the reply without passing any token to DatosGenerales.
		RespuestaValidaUserCiudadanoApi respuesta;

		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("username", username);
		jsonObj.addProperty("password", password);

		StringEntity entity = null;
		// The credentials go into the JSON body as {"username":...,"password":...}, encoded as
		// UTF-8.
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		// A new SyncHttpClient with no Authorization header, since the credentials are the request
		// itself. One attempt, with -1 for the 10000 ms default timeout.
		JSONObject jsonRespuesta = llamadaPost(context, new SyncHttpClient(),
				"Ciudadanos/validaUserCiudadano", params, entity, 1, -1);

		// Date fields in the reply are read with the pattern day-month-year and 24-hour time, two
		// digits each except the four-digit year, separated by dashes and colons.
		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		// A null here means the login call produced no JSON object, whether from a timeout, an
		// error status or an unparsable body. It is not a rejected login, which comes back as a
		// reply with its error field set.
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaValidaUserCiudadanoApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * validaUserCiudadanoApi : si la validacion es correcta guarda el token
	 * recibido
	 * 
	 * @param context
	 * @param username
	 * @param password
	 *            :
	 * @return devolucion de WS transformada en objeto
	 */
	public static RespuestaValidaUserCiudadanoApi validaUserCiudadanoApi(
			Context context, String username, String password) {
		RespuestaValidaUserCiudadanoApi respuesta;

		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("username", username);
		jsonObj.addProperty("password", password);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		// Same path, body and defaults as validaUserGenericoApi: one attempt and 10000 ms.
		JSONObject jsonRespuesta = llamadaPost(context, new SyncHttpClient(),
				"Ciudadanos/validaUserCiudadano", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaValidaUserCiudadanoApi.class);
		else
			return null;

		// A reply with no error field counts as success, and only then is respuesta.token handed
		// to DatosGenerales.setToken. A rejected login leaves the stored token untouched. A null
		// reply returned earlier, so respuesta is not null here.
		if (respuesta.error == null)
			DatosGenerales.setToken(respuesta.token);

		return respuesta;
	}

	/**
	 * informacionCiudadanoApi
	 * 
	 * @param idCiudadano
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaInformacionCiudadanoApi
	 */
	public static RespuestaInformacionCiudadanoApi informacionCiudadanoApi(
			String idCiudadano) {
		// Reads the stored citizen token and delegates, so both overloads send the same request.
		String token = DatosGenerales.getTokenCiudadano();

		return informacionCiudadanoApi(idCiudadano, token);
	}

	/**
	 * informacionCiudadanoApi
	 * 
	 * @param idCiudadano
	 * @param token
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaInformacionCiudadanoApi
	 */
	public static RespuestaInformacionCiudadanoApi informacionCiudadanoApi(
			String idCiudadano, String token) {
		RespuestaInformacionCiudadanoApi respuesta;
		// The id is upper-cased before it becomes part of the path, so "x123" and "X123" reach the
		// same resource. A null id throws NullPointerException here, before any request is sent.
		idCiudadano = idCiudadano.toUpperCase();

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		// The token is used as the whole Authorization value; no scheme prefix is added here.
		httpClient.addHeader("Authorization", token);

		// The id travels only in the path. params is empty, so no query string is appended.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/informacionCiudadano/" + idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInformacionCiudadanoApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * informacionTarjetaApi
	 * 
	 * @param idTarjeta
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaInformacionTarjetaApi
	 */
	public static RespuestaInformacionTarjetaApi informacionTarjetaApi(
			String idTarjeta) {
		// Upper-cased like the citizen id above; a null idTarjeta throws before any request is
		// made.
		idTarjeta = idTarjeta.toUpperCase();
		RespuestaInformacionTarjetaApi respuesta;

		RequestParams params = new RequestParams();
		// Sent as the query parameter idTarjeta, not in the path.
		params.put("idTarjeta", idTarjeta);
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// GET with the citizen token. A missing or unparsable reply makes this method return null.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/informacionTarjeta", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInformacionTarjetaApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * informacionTarjetaApi :
	 * 
	 * @param idTarjeta
	 * @param token
	 *            se sustituye por el token del ciudadano
	 * @return devolucion de WS transformada en objeto
	 */
	public static RespuestaInformacionTarjetaApi informacionTarjetaApi(
			String idTarjeta, String token) {
		// The request is identical to the one-argument overload: same upper-casing, query
		// parameter, path and citizen token.
		idTarjeta = idTarjeta.toUpperCase();
		RespuestaInformacionTarjetaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idTarjeta", idTarjeta);
		SyncHttpClient httpClient = new SyncHttpClient();
		token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Sends ?idTarjeta=<upper-cased id> to Ciudadanos/informacionTarjeta.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/informacionTarjeta", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInformacionTarjetaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * getQrBonoApi
	 * 
	 * @param context
	 * @param idAsignacion
	 * @return devolucion de WS transformada en objeto
	 */
	public static RespuestaGetQrBonoApi getQrBonoApi(Context context,
			String idAsignacion) {
		RespuestaGetQrBonoApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idAsignacion", idAsignacion);

		SyncHttpClient httpClient = new SyncHttpClient();

		JsonObject jsonObj = new JsonObject();
		// The body is {"idAsignacion": ...}, with the id as a JSON string.
		jsonObj.addProperty("idAsignacion", idAsignacion);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// POST with the citizen token, one attempt and the 10000 ms default. The reply is parsed
		// into the QR response class.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/getQrBono", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetQrBonoApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * Same body, token and defaults as getQrBonoApi, sent to the v2 path. The reply is parsed into
	 * the same RespuestaGetQrBonoApi type.
	 */
	public static RespuestaGetQrBonoApi getQrBonoApiV2(Context context,
			String idAsignacion) {
		RespuestaGetQrBonoApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idAsignacion", idAsignacion);

		SyncHttpClient httpClient = new SyncHttpClient();

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idAsignacion", idAsignacion);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/v2/getQrBono", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetQrBonoApi.class);
		else
			return null;

		return respuesta;
	}

	/*
	 * AGENDA ELECTRONICA
	 */

	/**
	 * getAccesosApi: obtiene una lista de todos los accesos(movimientos) que ha
	 * tenido la tarjeta del ciudadano que esta usando la aplicacion
	 * 
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaListadoAccesosApi getAccesosApi(String idCiudadano) {
		RespuestaListadoAccesosApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		// This listing uses the application token rather than the citizen token, although the path
		// names a specific citizen.
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The citizen id is appended to the path as it is, without the upper-casing done by
		// informacionCiudadanoApi.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/listadoAccesosCiudadano/" + idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaListadoAccesosApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * getComprasApi: obtiene una lista de todas las compras del ciudadano que
	 * esta usando la aplicacion
	 * 
	 * @param idCiudadano
	 * @return lista con todas las compras realizadas por el ciudadano
	 */
	public static RespuestaListadoComprasApi getComprasApi(String idCiudadano) {
		RespuestaListadoComprasApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		// Purchases are requested with the citizen token, unlike the access and recharge listings
		// next to it, which use the application token.
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// The id is the last path segment, and the request has no query string.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/listadoComprasCiudadano/" + idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaListadoComprasApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * getRecargasApi: obtiene una lista de todos las recargas que ha tenido la
	 * tarjeta del ciudadano que esta usando la aplicacion
	 * 
	 * @param idCiudadano
	 * @return lista con todas las recargas del ciudadano
	 */
	public static RespuestaListadoRecargasApi getRecargasApi(String idCiudadano) {
		RespuestaListadoRecargasApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		// Application token, as in getAccesosApi; the id goes into the path.
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/listadoRecargasCiudadano/" + idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaListadoRecargasApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * comprobarVersionApi:
	 * 
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaComprobarVersion
	 */
	public static RespuestaComprobarVersionApi comprobarVersionApi() {
		RespuestaComprobarVersionApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		// The only input is the application token. No parameters go in the URL, and the reply is
		// mapped to RespuestaComprobarVersionApi.
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/comprobarVersion", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaComprobarVersionApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * generarTokenCiudadanoApi:
	 * 
	 * @return
	 */
	public static RespuestaGenerarTokenCiudadanoApi generarTokenCiudadanoApi() {
		RespuestaGenerarTokenCiudadanoApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		// Authorised with the citizen token currently stored. If none is stored, whatever
		// getTokenCiudadano() returns is sent as is.
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/generarTokenCiudadano", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenerarTokenCiudadanoApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * generarTokenPagoVirtualApi:
	 * 
	 * @return
	 */
	public static RespuestaGenerarTokenPagoVirtualApi generarTokenPagoVirtualApi(
			String idTarjeta, String importe) {
		RespuestaGenerarTokenPagoVirtualApi respuesta;

		RequestParams params = new RequestParams();
		// The idTarjeta argument is sent under the key idCiudadano. importe is sent as a string,
		// both as query parameters.
		params.put("idCiudadano", idTarjeta);
		params.put("importe", importe);
		SyncHttpClient httpClient = new SyncHttpClient();
		// Application token. The result is a GET whose query string carries the id and the amount.
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/generarTokenPagoVirtual", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenerarTokenPagoVirtualApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * modificarPasswordApi:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @param password
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaModificarPassword
	 */
	public static RespuestaModificarPasswordApi modificarPasswordApi(
			Context context, String idCiudadano, String password) {
		RespuestaModificarPasswordApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		params.put("password", password);

		JsonObject jsonObj = new JsonObject();
		// The body carries the citizen id and the new password as plain JSON strings, posted with
		// the application token.
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("password", password);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// One attempt with the 10000 ms default. A null result means no parsable reply, not
		// necessarily an unchanged password.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/modificarPassword", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaModificarPasswordApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * getSaldoTarjetaApi:
	 * 
	 * @param context
	 * @param idTarjeta
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaSaldoTarjeta
	 */
	public static RespuestaSaldoTarjetaApi getSaldoTarjetaApi(Context context,
			String idTarjeta) {
		RespuestaSaldoTarjetaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idTarjeta", idTarjeta);

		JsonObject jsonObj = new JsonObject();
		// The card id is the only body field, and it is not upper-cased, unlike in
		// informacionTarjetaApi.
		jsonObj.addProperty("idTarjeta", idTarjeta);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// POST with the application token; the balance comes back parsed into
		// RespuestaSaldoTarjetaApi.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/saldoTarjeta", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSaldoTarjetaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * Registers a citizen as "Empadronado" with no tutor data, posting every personal field in one
	 * JSON body with the application token.
	 */
	public static RespuestaInsertarCiudadanoApi insertarCiudadanoApi(
			Context context, int idTipoDocumento, String nombre,
			String apellidos, String documento, String fechaNacimiento,
			String pais, String dirCP, String archivoFoto, String email,
			String direccion, String movil, String sexo, String password,
			String ciudad) {
		RespuestaInsertarCiudadanoApi respuesta;

		RequestParams params = new RequestParams();

		params.put("apellidos", apellidos);
		params.put("archivoFoto", archivoFoto);
		params.put("ciudad", ciudad);
		params.put("dirCP", dirCP);
		params.put("direccion", direccion);
		params.put("documento", documento);
		params.put("email", email);
		params.put("fechaNacimiento", fechaNacimiento);
		params.put("idTipoDocumento", idTipoDocumento);
		// idTipoTutor is fixed at "1", a string, and tipoCiudadano at "Empadronado" in this
		// overload. The tutor overload takes idTipoTutor as an int from the caller.
		params.put("idTipoTutor", "1");
		params.put("movil", movil);
		params.put("nombre", nombre);
		params.put("pais", pais);
		params.put("password", password);
		params.put("sexo", sexo);
		params.put("tipoCiudadano", "Empadronado");

		JsonObject jsonObj = new JsonObject();

		jsonObj.addProperty("apellidos", apellidos);
		jsonObj.addProperty("archivoFoto", archivoFoto);
		jsonObj.addProperty("ciudad", ciudad);
		jsonObj.addProperty("dirCP", dirCP);
		jsonObj.addProperty("direccion", direccion);
		jsonObj.addProperty("documento", documento);
		jsonObj.addProperty("email", email);
		jsonObj.addProperty("fechaNacimiento", fechaNacimiento);
		// idTipoDocumento is written as a JSON number, while idTipoTutor above is a JSON string.
		jsonObj.addProperty("idTipoDocumento", idTipoDocumento);
		jsonObj.addProperty("idTipoTutor", "1");
		jsonObj.addProperty("movil", movil);
		jsonObj.addProperty("nombre", nombre);
		jsonObj.addProperty("pais", pais);
		jsonObj.addProperty("password", password);
		jsonObj.addProperty("sexo", sexo);
		jsonObj.addProperty("tipoCiudadano", "Empadronado");

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The three registration methods all post to this path. They differ only in which fields
		// the body carries.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/insertarCiudadano", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInsertarCiudadanoApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * Same registration as insertarCiudadanoApi plus six tutor fields. Here idTipoTutor and
	 * idTipoDocumentoTutor come from the caller as ints instead of a fixed value.
	 */
	public static RespuestaInsertarCiudadanoApi insertarCiudadanoConTutorApi(
			Context context, int idTipoDocumento, String nombre,
			String apellidos, String documento, String fechaNacimiento,
			String pais, String dirCP, String archivoFoto, String email,
			String direccion, String movil, String sexo, String password,
			String ciudad, int idTipoTutor, String nombreTutor,
			String apellidoTutor, String fechaNacimientoTutor,
			int idTipoDocumentoTutor, String tutorDocumento) {
		RespuestaInsertarCiudadanoApi respuesta;

		RequestParams params = new RequestParams();
		params.put("apellidos", apellidos);
		params.put("archivoFoto", archivoFoto);
		params.put("ciudad", ciudad);
		params.put("dirCP", dirCP);
		params.put("direccion", direccion);
		params.put("documento", documento);
		params.put("email", email);
		params.put("fechaNacimiento", fechaNacimiento);
		params.put("idTipoDocumento", idTipoDocumento);
		params.put("movil", movil);
		params.put("nombre", nombre);
		params.put("pais", pais);
		params.put("password", password);
		params.put("sexo", sexo);
		params.put("tipoCiudadano", "Empadronado");
		params.put("idTipoTutor", idTipoTutor);
		params.put("nombreTutor", nombreTutor);
		params.put("apellidoTutor", apellidoTutor);
		params.put("fechaNacimientoTutor", fechaNacimientoTutor);
		params.put("idTipoDocumentoTutor", idTipoDocumentoTutor);
		params.put("tutorDocumento", tutorDocumento);

		JsonObject jsonObj = new JsonObject();

		jsonObj.addProperty("apellidos", apellidos);
		jsonObj.addProperty("archivoFoto", archivoFoto);
		jsonObj.addProperty("ciudad", ciudad);
		jsonObj.addProperty("dirCP", dirCP);
		jsonObj.addProperty("direccion", direccion);
		jsonObj.addProperty("documento", documento);
		jsonObj.addProperty("email", email);
		jsonObj.addProperty("fechaNacimiento", fechaNacimiento);
		jsonObj.addProperty("idTipoDocumento", idTipoDocumento);
		jsonObj.addProperty("movil", movil);
		jsonObj.addProperty("nombre", nombre);
		jsonObj.addProperty("pais", pais);
		jsonObj.addProperty("password", password);
		jsonObj.addProperty("sexo", sexo);
		jsonObj.addProperty("tipoCiudadano", "Empadronado");
		// The tutor ids are written as JSON numbers, and the tutor name, surname, birth date and
		// document as strings.
		jsonObj.addProperty("idTipoTutor", idTipoTutor);
		jsonObj.addProperty("nombreTutor", nombreTutor);
		jsonObj.addProperty("apellidoTutor", apellidoTutor);
		jsonObj.addProperty("fechaNacimientoTutor", fechaNacimientoTutor);
		jsonObj.addProperty("idTipoDocumentoTutor", idTipoDocumentoTutor);
		jsonObj.addProperty("tutorDocumento", tutorDocumento);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// Same endpoint and defaults as the other registration calls: application token, one
		// attempt and 10000 ms.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/insertarCiudadano", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInsertarCiudadanoApi.class);
		else
			return null;
		return respuesta;
	}

	/* PERSONAS FUERA DE EMPADRONAMIENTO */

	/**
	 * insertarCiudadanoSinPadronApi:
	 * 
	 * @param context
	 * @param idTipoDocumento
	 * @param documento
	 * @param nombre
	 * @param apellido
	 * @param cp
	 * @param email
	 * @param movil
	 * @param password
	 * @param pais
	 * @param tipoUsuario
	 * @param sexo
	 * @return
	 */
	public static RespuestaInsertarCiudadanoApi insertarCiudadanoSinPadronApi(
			Context context, int idTipoDocumento, String documento,
			String nombre, String apellido, String cp, String email,
			String movil, String password, String pais, String tipoUsuario,
			String sexo) {
		RespuestaInsertarCiudadanoApi respuesta;

		RequestParams params = new RequestParams();

		params.put("apellidos", apellido);
		params.put("pais", pais);
		params.put("dirCP", cp);
		params.put("email", email);
		params.put("idTipoTutor", "1");
		params.put("documento", documento);
		params.put("idTipoDocumento", idTipoDocumento);
		params.put("movil", movil);
		params.put("nombre", nombre);
		params.put("password", password);
		params.put("sexo", sexo);
		// tipoCiudadano comes from the caller here instead of being fixed. The body has no ciudad,
		// direccion, fechaNacimiento or archivoFoto fields.
		params.put("tipoCiudadano", tipoUsuario);

		JsonObject jsonObj = new JsonObject();

		jsonObj.addProperty("apellidos", apellido);
		jsonObj.addProperty("pais", pais);
		jsonObj.addProperty("dirCP", cp);
		jsonObj.addProperty("email", email);
		jsonObj.addProperty("idTipoTutor", "1");
		jsonObj.addProperty("documento", documento);
		jsonObj.addProperty("idTipoDocumento", idTipoDocumento);
		jsonObj.addProperty("movil", movil);
		jsonObj.addProperty("nombre", nombre);
		jsonObj.addProperty("password", password);
		jsonObj.addProperty("sexo", sexo);
		// idTipoTutor stays fixed at the string "1", as in insertarCiudadanoApi.
		jsonObj.addProperty("tipoCiudadano", tipoUsuario);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// Application token and one attempt, posted to the same insertarCiudadano path as the
		// other two overloads.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/insertarCiudadano", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInsertarCiudadanoApi.class);
		else
			return null;
		return respuesta;
	}

	// ISPADRONVALIDO
	/**
	 * isPadronValidoApi:
	 * 
	 * @param context
	 * @param documento
	 * @param tipoDocumento
	 * @param fechaNacimiento
	 * @return
	 */
	public static RespuestaIsPadronValidoApi isPadronValidoApi(
			Context context, String documento, int tipoDocumento,
			String fechaNacimiento) {
		RespuestaIsPadronValidoApi respuesta;

		RequestParams params = new RequestParams();
		params.put("documento", documento);
		// The document type is sent under the key tipoDocumentoId, not idTipoDocumento as in the
		// registration calls.
		params.put("tipoDocumentoId", tipoDocumento);
		params.put("fechaNacimiento", fechaNacimiento);
		// tipoLlamada is always 1 for this method, both in params and in the body.
		params.put("tipoLlamada", 1);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("documento", documento);
		jsonObj.addProperty("tipoDocumentoId", tipoDocumento);
		jsonObj.addProperty("fechaNacimiento", fechaNacimiento);
		jsonObj.addProperty("tipoLlamada", 1);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// POST with the application token. A null result means the check got no parsable reply,
		// not a negative check.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/isPadronValido", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaIsPadronValidoApi.class);
		else
			return null;
		return respuesta;
	}

	// UPDATEIDFCM
	/**
	 * updateIdFcmApi:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @param tokenFcm
	 * @return
	 */
	public static RespuestaUpdateIdFcmApi updateIdFcmApi(Context context,
			String idCiudadano, String tokenFcm) {
		RespuestaUpdateIdFcmApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		// The FCM registration token is sent under the key tokenCiudadano.
		params.put("tokenCiudadano", tokenFcm);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("tokenCiudadano", tokenFcm);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The path keeps its trailing slash, so the URL ends in "updateIdFcm/".
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Ciudadanos/updateIdFcm/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaUpdateIdFcmApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * Fetches the country list with a parameterless GET authorised by the application token.
	 */
	public static RespuestaPaisesApi getPaises() {
		RespuestaPaisesApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// params is empty, so the URL is just the base plus "Ciudadanos/paises".
		JSONObject jsonRespuesta = llamada(httpClient, "Ciudadanos/paises",
				params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaPaisesApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * asignacionesMultiplesV2
	 * 
	 * @param idAsignacionBono
	 * @return
	 */
	public static RespuestaAsignacionesMultiplesApi asignacionesMultiplesV2(
			String idAsignacionBono) {
		RespuestaAsignacionesMultiplesApi respuesta;

		RequestParams params = new RequestParams();
		// The assignment id is sent as the query parameter idAsignacionBono.
		params.put("idAsignacionBono", idAsignacionBono);
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// Upper-case "V2" comes after the resource name here, while asignacionesMultiplesV3 puts a
		// lower-case "v3" before it. The strings are sent exactly as written.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/asignacionesMultiples/V2/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaAsignacionesMultiplesApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * asignacionesMultiplesV3
	 * 
	 * @param idAsignacionBono
	 * @return
	 */
	public static RespuestaAsignacionesMultiplesApi asignacionesMultiplesV3(
			String idAsignacionBono) {
		RespuestaAsignacionesMultiplesApi respuesta;

		RequestParams params = new RequestParams();
		// Same query parameter and application token as the V2 call; only the path differs, and
		// the reply uses the same response class.
		params.put("idAsignacionBono", idAsignacionBono);
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/v3/asignacionesMultiples/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaAsignacionesMultiplesApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * modificarFotoCiudadanoApi:
	 * 
	 * @param context
	 * @param Foto
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaInsertarImagenApi modificarFotoCiudadanoApi(
			Context context, String Foto, String idCiudadano) {
		RespuestaInsertarImagenApi respuesta;

		RequestParams params = new RequestParams();
		// The image is sent under the key foto and the citizen id under idEntidad.
		params.put("foto", Foto);
		params.put("idEntidad", idCiudadano);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("foto", Foto);
		jsonObj.addProperty("idEntidad", idCiudadano);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// PUT through llamadaPut with the citizen token. The reply is mapped to
		// RespuestaInsertarImagenApi, the same type the image uploads use.
		JSONObject jsonRespuesta = llamadaPut(context, httpClient,
				"Ciudadanos/modificarFotoCiudadano", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInsertarImagenApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * getTopics:
	 * 
	 * @return
	 */
	public static RespuestaGetAllTopics getTopics() {
		RespuestaGetAllTopics respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// GET with the application token; the path ends in a slash and there are no parameters.
		JSONObject jsonRespuesta = llamada(httpClient,
				"NotificacionesPush/getAllTopics/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetAllTopics.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * Starts a tracked operation by posting the tracking id, with the operation type and citizen
	 * id both in the path.
	 */
	public static RespuestaIniciarOperacion iniciarOperacion(Context context,
			String idCiudadano, String tipoOperacion, String trackingId,
			String gestor) {
		RespuestaIniciarOperacion respuesta;

		RequestParams params = new RequestParams();
		// Here operationId sits at the top level of the body. The validation, authentication and
		// SMS calls below nest it under a tracking object instead.
		params.put("operationId", trackingId);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("operationId", trackingId);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Path segments are joined with "/". For example, tipoOperacion "A" and id "X1" give
		// ".../iniciarOperacion/A/X1".
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/iniciarOperacion/" + tipoOperacion + "/"
						+ idCiudadano,
				params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaIniciarOperacion.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * disableBiometricAuth:
	 * 
	 * @param context
	 * @return
	 */
	public static RespuestaGenericaApi disableBiometricAuth(Context context) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();

		// An empty JsonObject serialises to "{}", so the request has an empty JSON body and the
		// citizen is identified only by the Authorization header.
		JsonObject jsonObj = new JsonObject();

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// One attempt with the 10000 ms default; the reply uses the generic response class.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/disableBiometricAuth/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * validarDocumento:
	 * 
	 * @param context
	 * @param token
	 * @param documentFrontRawImage
	 * @param documentBackRawImage
	 * @param countryCode
	 * @param documentType
	 * @return
	 */
	public static RespuestaValidarDocumento validarDocumento(Context context,
			String idCiudadano, String token, String documentFrontRawImage,
			String documentBackRawImage, Float documentMatchingSidesScore_param,
			String trackingId, String countryCode, String documentType,
			String gestor) {
		RespuestaValidarDocumento respuesta;

		RequestParams params = new RequestParams();
		params.put("tokenOcr", token);
		params.put("documentFrontRawImage", documentFrontRawImage);
		params.put("documentBackRawImage", documentBackRawImage);
		// The score is passed as a Float object, as the caller gives it.
		params.put("matchingSidesScore", documentMatchingSidesScore_param);
		params.put("countryCode", countryCode);
		params.put("documentType", documentType);
		params.put("operationId", trackingId);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("tokenOcr", token);
		jsonObj.addProperty("documentFrontRawImage", documentFrontRawImage);
		jsonObj.addProperty("documentBackRawImage", documentBackRawImage);
		jsonObj.addProperty("matchingSidesScore", documentMatchingSidesScore_param);
		jsonObj.addProperty("countryCode", countryCode);
		jsonObj.addProperty("documentType", documentType);
		// In the JSON body the tracking id is nested as {"tracking":{"operationId":...}}, while
		// the RequestParams copy keeps operationId flat.
		JsonObject jsonObjTracking = new JsonObject();
		jsonObjTracking.addProperty("operationId", trackingId);
		jsonObj.add("tracking", jsonObjTracking);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		// The token argument is the OCR token in the body, so the Authorization header uses a
		// separate local with the citizen token.
		String tokenCiudadano = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", tokenCiudadano);

		// 40000 ms replaces the 10000 ms default for the overall, connect and response timeouts. A
		// single attempt is made, since the request carries two document images.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/validarDocumento/" + idCiudadano, params, entity, 1,
				40000);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaValidarDocumento.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * livenessAuthenticate: si no hay respuesta devuelve un error -999 de
	 * tiempo agotado
	 * 
	 * @param context
	 * @param idCiudadano
	 * @param bestImage
	 * @param template
	 * @param livenessTokenFace
	 * @return
	 */
	public static RespuestaGenericaApi livenessAuthenticate(Context context,
			String idCiudadano, String bestImage, String template,
			String livenessTokenFace, String trackingId, String gestor) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("bestImage", bestImage);
		params.put("template", template);
		params.put("tokenFaceImage", livenessTokenFace);
		params.put("operationId", trackingId);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("bestImage", bestImage);
		jsonObj.addProperty("template", template);
		jsonObj.addProperty("tokenFaceImage", livenessTokenFace);
		JsonObject jsonObjTracking = new JsonObject();
		jsonObjTracking.addProperty("operationId", trackingId);
		// Same nested tracking layout as validarDocumento. The face image, template and liveness
		// token are top-level fields.
		jsonObj.add("tracking", jsonObjTracking);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// 60000 ms for all three timeouts, the longest wait in this class, with one attempt.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/livenessAuthenticate/" + idCiudadano, params, entity,
				1, 60000);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else {
			// A missing reply is not returned as null here. Instead a RespuestaGenericaApi is
			// built with error "-999", the current time formatted by dateToWSString and a message
			// saying an email will follow. For example, a request that runs past 60000 ms ends in
			// onFailure, leaves null and comes out as this object.
			final Date fecha = new Date();
			respuesta = new RespuestaGenericaApi();
			respuesta.error = "-999";
			respuesta.fecha = dateToWSString(fecha);
			respuesta.error_mensaje = "Se ha agotado el tiempo de espera. Recibir\u00e1 un email cuando su petici\u00f3n se haya procesado";
			return respuesta;
		}
		return respuesta;
	}

	/**
	 * cancelarOperacion:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @param tipoOperacion
	 * @return
	 */
	public static RespuestaGenericaApi cancelarOperacion(Context context,
			String idCiudadano, String tipoOperacion, String trackingId,
			String gestor) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("operationId", trackingId);

		JsonObject jsonObj = new JsonObject();
		// This cancel call keeps operationId at the top level of the body, like iniciarOperacion,
		// rather than nesting it under tracking.
		jsonObj.addProperty("operationId", trackingId);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// The path ends with "/<tipoOperacion>/<idCiudadano>", mirroring the path used by
		// iniciarOperacion.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/cancelarOperacion/" + tipoOperacion + "/"
						+ idCiudadano, params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * autenticarCiudadano:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaGenericaApi autenticarCiudadano(Context context,
			String idCiudadano, String bestImage, String trackingId,
			String gestor) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("bestImage", bestImage);
		params.put("operationId", trackingId);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("bestImage", bestImage);
		JsonObject jsonObjTracking = new JsonObject();
		jsonObjTracking.addProperty("operationId", trackingId);
		// Only the best face image and the nested tracking object are sent; the citizen id goes in
		// the path.
		jsonObj.add("tracking", jsonObjTracking);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Default 10000 ms timeout, unlike the 60000 ms that livenessAuthenticate allows. A
		// missing reply gives null here.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/autenticarCiudadano/" + idCiudadano, params, entity,
				1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * enviarCodigoSMS:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaGenericaApi enviarCodigoSMS(Context context,
			String idCiudadano, String movil, String trackingId,
			String gestor) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("movil", movil);
		params.put("operationId", trackingId);

		JsonObject jsonObj = new JsonObject();
		// The mobile number is a top-level body field next to the nested tracking object.
		jsonObj.addProperty("movil", movil);
		JsonObject jsonObjTracking = new JsonObject();
		jsonObjTracking.addProperty("operationId", trackingId);
		jsonObj.add("tracking", jsonObjTracking);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/enviarCodigoSMS/" + idCiudadano, params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * reenviarCodigoSMS:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaGenericaApi reenviarCodigoSMS(Context context,
			String idCiudadano, String trackingId, String gestor) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("operationId", trackingId);

		// The body holds only the tracking object, so it serialises as
		// {"tracking":{"operationId":...}}.
		JsonObject jsonObj = new JsonObject();
		JsonObject jsonObjTracking = new JsonObject();
		jsonObjTracking.addProperty("operationId", trackingId);
		jsonObj.add("tracking", jsonObjTracking);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/reenviarCodigoSMS/" + idCiudadano, params, entity, 1,
				-1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * autenticarCiudadanoSMS:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaGenericaApi autenticarCiudadanoSMS(Context context,
			String idCiudadano, String codigoSMS, String trackingId,
			String gestor) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("smsCode", codigoSMS);
		params.put("operationId", trackingId);

		JsonObject jsonObj = new JsonObject();
		// The code is sent under the key smsCode, together with the nested tracking id.
		jsonObj.addProperty("smsCode", codigoSMS);
		JsonObject jsonObjTracking = new JsonObject();
		jsonObjTracking.addProperty("operationId", trackingId);
		jsonObj.add("tracking", jsonObjTracking);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Citizen token, one attempt and 10000 ms; the reply uses the generic response class.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"facephi/autenticarCiudadanoSMS/" + idCiudadano, params,
				entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * tarjetasPagoToken
	 * @return
	 */
	public static RespuestaTarjetasPagoToken tarjetasPagoToken() {
		RespuestaTarjetasPagoToken respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Parameterless GET whose result depends only on the citizen token.
		JSONObject jsonRespuesta = llamada(httpClient,
				"payment/tarjetasPagoToken/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaTarjetasPagoToken.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * addTarjeta:
	 * 
	 * @param context
	 * @return
	 */
	public static RespuestaGenericaApi addTarjeta(Context context,
			String cardNumber, String expiryDate, String cvv) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("cardNumber", cardNumber);
		params.put("expiryDate", expiryDate);
		params.put("cvv", cvv);
		// selected is sent as the boolean false, not as a string.
		params.put("selected", false);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("cardNumber", cardNumber);
		jsonObj.addProperty("expiryDate", expiryDate);
		jsonObj.addProperty("cvv", cvv);
		jsonObj.addProperty("selected", false);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// The card details are posted to "payment/createReference/" with the citizen token. A null
		// result means no parsable reply.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"payment/createReference/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * eliminarTarjeta:
	 * 
	 * @param context
	 * @return
	 */
	public static RespuestaGenericaApi eliminarTarjeta(Context context,
			int idTarjeta) {
		RespuestaGenericaApi respuesta;
		final Date fecha = new Date();

		RequestParams params = new RequestParams();

		JsonObject jsonObj = new JsonObject();

		StringEntity entity = null;
		// The body is an empty JSON object, "{}".
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// The int id is appended to the path, so 42 becomes "payment/deleteReference/42", and the
		// verb is POST rather than DELETE.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"payment/deleteReference/" + idTarjeta, params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * getCursos
	 * 
	 * @return
	 */
	public static RespuestaGetCursos getCursos() {
		RespuestaGetCursos respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Course list requested with the citizen token and no parameters.
		JSONObject jsonRespuesta = llamada(httpClient, "Cursos/getCursos",
				params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetCursos.class);
		else
			return null;

		return respuesta;
	}
	
	/**
	 * misReservas
	 * 
	 * @return
	 */
	public static RespuestaMisReservas misReservas(String idCiudadano) {
		RespuestaMisReservas respuesta;

		RequestParams params = new RequestParams();
		// The citizen id goes as a query parameter, not in the path.
		params.put("idCiudadano", idCiudadano);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Cursos/misReservas", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaMisReservas.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * listadoOperacionesEcommerce
	 * 
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaListadoOperacionesEcommerce listadoOperacionesEcommerce(String idCiudadano) {
		RespuestaListadoOperacionesEcommerce respuesta;

		RequestParams params = new RequestParams();
		// tipo is always 1 and goes in the query string, while the citizen id is the last path
		// segment.
		params.put("tipo", 1);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Ecommerce/v1/listadoOperacionesEcommerceCiudadano/" + idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaListadoOperacionesEcommerce.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * solicitarCurso
	 * 
	 * @param context
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaGenericaApi solicitarCurso(Context context, String idCiudadano, String idCurso) {
		RespuestaGenericaApi respuesta;
		final Date fecha = new Date();

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		params.put("idCurso", idCurso);
		// fecha is taken once, so params and body carry the same timestamp from fechaToString even
		// if the clock moves between the two calls.
		params.put("fechaSolicitud", fechaToString(fecha));

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("idCurso", idCurso);
		jsonObj.addProperty("fechaSolicitud", fechaToString(fecha));

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// One attempt with the 10000 ms default, mapped to the generic response class.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Cursos/solicitarCurso/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();

		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;

		return respuesta;
	}
	
	/**
	 * solicitarCursoPago
	 * 
	 * @param context
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaPaymentApi solicitarCursoPago(Context context, String idCiudadano, String idCurso, String metodoPago) {
		RespuestaPaymentApi respuesta;
		final Date fecha = new Date();

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		params.put("idCurso", idCurso);
		params.put("fechaSolicitud", fechaToString(fecha));
		// The payment method is added on top of the fields solicitarCurso sends.
		params.put("metodoPago", metodoPago);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("idCurso", idCurso);
		jsonObj.addProperty("fechaSolicitud", fechaToString(fecha));
		jsonObj.addProperty("metodoPago", metodoPago);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Paid requests wait up to 20000 ms, twice the default. The reply is parsed into
		// RespuestaPaymentApi instead of the generic class.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Cursos/solicitarCursoPago/", params, entity, 1, 20000);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaPaymentApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * anulaReservaCurso
	 * 
	 * @param context
	 * @param idReservaCurso
	 * @return
	 */
	public static RespuestaGenericaApi anulaReservaCurso(Context context, String idReservaCurso) {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idReservaCurso", idReservaCurso);
		// idEstado is always 5 for this call. The reservation is changed through the generic
		// cambioEstadoReserva endpoint.
		params.put("idEstado", 5);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idReservaCurso", idReservaCurso);
		jsonObj.addProperty("idEstado", 5);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamadaPost(context, httpClient, "Cursos/cambioEstadoReserva",
				params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		else
			return null;
		return respuesta;
	}
	
	/*
	 * CMS
	 */

	/**
	 * getSeccionesApi: obtiene todas las secciones
	 * 
	 * @return lista con todas las secciones
	 */
	public static RespuestaGetSeccionesApi getSeccionesApi() {
		RespuestaGetSeccionesApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// GET with the application token. The braces here only wrap single statements and don't
		// change the flow.
		JSONObject jsonRespuesta = llamada(httpClient, "Cms/getSecciones",
				params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetSeccionesApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getContenidosApi: obtiene todos los contenidos de la seccion seleccionada
	 * 
	 * @param idSeccion
	 *            :
	 * @return lista con todos los contenidos de dicha seccion
	 */
	public static RespuestaGetContenidosApi getContenidosApi(int idSeccion) {
		RespuestaGetContenidosApi respuesta;

		RequestParams params = new RequestParams();
		// The int section id becomes a query parameter, for example ?idSeccion=3.
		params.put("idSeccion", idSeccion);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient, "Cms/getContenidos",
				params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetContenidosApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/* CENTROS ASOCIADOS */

	/**
	 * getCentrosAsociadosConBeneficiosApi: obtiene los centros asociados con
	 * beneficios, filtrados por categoria si categoriaId no es -1, tipo de beneficio si
	 * tipoBeneficioId no es -1, fecha (d/M/yyyy) si la hay y recomendados
	 * 
	 * @return lista con los centros asociados con beneficios
	 */
	public static RespuestaCentrosAsociadosConBeneficioApi getCentrosAsociadosConBeneficiosApi(Context context, String lat,
			int lon, boolean cercanos, boolean advance, int categoriaId, int tipoBeneficioId, String fecha, boolean recomendado) {
		RespuestaCentrosAsociadosConBeneficioApi respuesta;
		SyncHttpClient httpClient = new SyncHttpClient();
		JsonObject jsonObj = new JsonObject();
		RequestParams params = new RequestParams();
		// lat, lon, cercanos and advance are not part of the request.
		jsonObj.addProperty("recomendado", recomendado);
		// -1 means no category filter.
		if (categoriaId != -1) {
			// categoriaId is the only filter also copied into params. tipoBeneficioId, fecha and
			// recomendado exist only in the JSON body.
			jsonObj.addProperty("categoriaId", categoriaId);
			params.put("categoriaId", categoriaId);
		}
		// -1 means no benefit type, and an empty date none.
		if (tipoBeneficioId != -1)
			jsonObj.addProperty("tipoBeneficioId", tipoBeneficioId);
		// Example: recomendado true, categoriaId 3, tipoBeneficioId -1 and an empty fecha give the
		// body {"recomendado":true,"categoriaId":3}.
		if (!stringNullOrEmpty(fecha))
			jsonObj.addProperty("fecha", fecha);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// POST with the application token, one attempt and 10000 ms.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Cms/centrosAsociadosConBeneficios", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaCentrosAsociadosConBeneficioApi.class);
		} else {
			return null;

		}

		return respuesta;
	}

	/**
	 * getCentrosAsociadosApi:
	 * 
	 * @return
	 */
	public static RespuestaSelectAllCentrosAsociadosApi getCentrosAsociadosApi() {
		RespuestaSelectAllCentrosAsociadosApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Cms/selectAllCentrosAsociados", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllCentrosAsociadosApi.class);
			// Logs the size of the parsed list. If the reply has no array field, respuesta.array
			// is null and this line throws NullPointerException.
			Log.wtf("prueba", "total: "+ respuesta.array.size());
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getCentrosAsociadosCategoriasApi
	 * 
	 * @return
	 */
	public static RespuestaSelectAllCentrosAsociadosCategoriasApi getCentrosAsociadosCategoriasApi() {
		RespuestaSelectAllCentrosAsociadosCategoriasApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// Category list with the application token and no parameters.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Cms/selectAllCentrosAsociadosCategorias", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllCentrosAsociadosCategoriasApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getCentrosMunicipalesApi:
	 * 
	 * @return
	 */
	public static RespuestaSelectAllCentrosMunicipalesApi getCentrosMunicipalesApi() {
		RespuestaSelectAllCentrosMunicipalesApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		// Municipal centres are requested with the citizen token, while the associated-centre
		// lists above use the application token.
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Cms/selectAllCentrosMunicipales", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllCentrosMunicipalesApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getCentrosMunicipalesCategoriasApi
	 * 
	 * @return
	 */
	public static RespuestaSelectAllCentrosMunicipalesCategoriasApi getCentrosMunicipalesCategoriasApi() {
		RespuestaSelectAllCentrosMunicipalesCategoriasApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		// Same citizen token and empty query as getCentrosMunicipalesApi.
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Cms/selectAllCentrosMunicipalesCategorias", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllCentrosMunicipalesCategoriasApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getEventosApi:
	 * 
	 * @return
	 */
	public static RespuestaSelectAllEventosApi getEventosApi() {
		RespuestaSelectAllEventosApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		// This overload uses the citizen token and the Cms path. The filtered overload below uses
		// the application token and the CmsLite path.
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient, "Cms/selectAllEventos",
				params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllEventosApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getEventosApi: filtra por seccion y fechas si se indican
	 * 
	 * @return
	 */
	public static RespuestaSelectAllEventosApi getEventosApi(int idSeccion,
			String fechaInicio, String fechaFin) {
		RespuestaSelectAllEventosApi respuesta;

		RequestParams params = new RequestParams();
		// A section of 0 and null or empty dates are left out. For example, (0, "", "") sends no
		// query string at all.
		if (idSeccion != 0)
			params.put("idSeccion", idSeccion);
		if (!stringNullOrEmpty(fechaInicio))
			params.put("fechaInicio", fechaInicio);
		if (!stringNullOrEmpty(fechaFin))
			params.put("fechaFin", fechaFin);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The "CmsLite" prefix distinguishes this endpoint from "Cms/selectAllEventos" in the
		// no-argument overload.
		JSONObject jsonRespuesta = llamada(httpClient,
				"CmsLite/selectAllEventos", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllEventosApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getEventosCategoriasApi:
	 * 
	 * @return
	 */
	public static RespuestaSelectAllEventosCategoriasApi getEventosCategoriasApi() {
		RespuestaSelectAllEventosCategoriasApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Category list with the citizen token and no parameters.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Cms/selectAllEventosCategorias", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllEventosCategoriasApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getTiposBeneficiosApi:
	 * 
	 * @return
	 */
	public static RespuestaSelectAllTiposBeneficiosApi getTiposBeneficiosApi() {
		RespuestaSelectAllTiposBeneficiosApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// Benefit types are fetched with the application token.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Cms/selectAllTiposBeneficios", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectAllTiposBeneficiosApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getBeneficioQrApi
	 * 
	 * @return
	 */
	public static RespuestaGetQrBeneficioApi getBeneficioQrApi(
			Context context, String idCiudadano, int beneficioId) {
		RespuestaGetQrBeneficioApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		// The benefit id is sent under the plural key beneficiosId.
		params.put("beneficiosId", beneficioId);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("beneficiosId", beneficioId);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// POST with the application token; the QR reply is parsed into RespuestaGetQrBeneficioApi.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Cms/getBeneficioQR", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetQrBeneficioApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * selectCentrosMunicipalesApi
	 * 
	 * @return
	 */
	public static RespuestaSelectCentrosMunicipalesApi selectCentrosMunicipalesApi(
			String id) {
		RespuestaSelectCentrosMunicipalesApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The id is appended to the path without any change, and the request has no query string.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Cms/selectCentrosMunicipales/" + id, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaSelectCentrosMunicipalesApi.class);
		} else {
			return null;
		}
		return respuesta;
	}

	/**
	 * getContenido: obtiene un contenido determinado
	 * 
	 * @param idContenido
	 *            :
	 * @return contenido que ha pedido
	 */
	public static RespuestaGetContenidoApi getContenido(String idContenido) {
		RespuestaGetContenidoApi respuesta;

		RequestParams params = new RequestParams();
		// The content id is sent twice, as the last path segment and as the query parameter
		// idContenido.
		params.put("idContenido", idContenido);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient, "Cms/getContenido/"
				+ idContenido, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null) {
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetContenidoApi.class);
		} else {
			return null;
		}
		return respuesta;

	}

	/**
	 * GET for binary images with the same header and connect-timeout setup as llamada. The reply
	 * is decoded into a Bitmap and passed back through bitmapImage instead of being parsed as
	 * JSON.
	 */
	private static synchronized Bitmap llamadaImagenes(SyncHttpClient httpClient,
			String metodo, RequestParams params) {
		// String.replace swaps every "/api/" in the base for "/". For example, a base ending in
		// "/api/" plus "imagenes/fotoCiudadano/7" gives the same host path without the api
		// segment.
		final String webserviceURL = getURLApi().replace("/api/", "/")
				+ metodo;
		httpClient.setConnectTimeout(TIMEOUT_WS);
		if (!stringNullOrEmpty(getCabeceraIdioma()))
			httpClient.addHeader("Accept-Language", getCabeceraIdioma());

		httpClient.get(webserviceURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] header, byte[] body) {
				// decodeByteArray returns null for bytes it can't decode, so a 2xx reply that is
				// not an image also gives null.
				bitmapImage = BitmapFactory.decodeByteArray(body, 0,
						body.length, null);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] b,
					Throwable e) {
				// Any failed request sets the holder to null, so the caller gets null instead of a
				// bitmap.
				bitmapImage = null;
			}

			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}
		});

		return bitmapImage;
	}

	/**
	 * fotoCiudadano:
	 * 
	 * @param idCiudadano
	 * @return
	 */
	public static Bitmap fotoCiudadano(String idCiudadano) {

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		// The photo is fetched with the application token; the citizen id goes into the path.
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		Bitmap respuesta = null;

		respuesta = llamadaImagenes(httpClient,
				"imagenes/fotoCiudadano/" + idCiudadano, params);
		// null means no photo could be fetched or decoded.
		if (respuesta == null)
			return null;
		return respuesta;
	}

	/**
	 * infoResumenCiudadano:obtiene toda la informacion relativa a un ciudadano,
	 * datos personales, tarjeta con saldos, accesos y recargas
	 * 
	 * @param idCiudadano
	 * @return RespuestaInfoResumenCiudadano
	 */
	public static RespuestaInfoResumenCiudadano infoResumenCiudadano(
			String idCiudadano) {
		RespuestaInfoResumenCiudadano respuesta;

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"Ciudadanos/infoResumenCiudadano/" + idCiudadano, params);

		// Dates in this reply are read with the date-only pattern dd-MM-yyyy, while the other
		// calls use the date-time pattern.
		Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInfoResumenCiudadano.class);
		else
			return null;
		return respuesta;
	}
	
	// CONSULTABONOS

	/**
	 * getUsosBonoApi:
	 * 
	 * @param context
	 * @param idTarjeta
	 * @param idAsignacion
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaListadoUsosBonos
	 */
	public static RespuestaListadoUsosBonoApi getUsosBonoApi(Context context,
			String idTarjeta, String idAsignacion) {
		RespuestaListadoUsosBonoApi respuesta;

		RequestParams params = new RequestParams();
		// The card and assignment ids are sent as strings in both params and body.
		params.put("idTarjeta", idTarjeta);
		params.put("idAsignacion", idAsignacion);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idTarjeta", idTarjeta);
		jsonObj.addProperty("idAsignacion", idAsignacion);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// POST with the application token, one attempt and the 10000 ms default.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Bonos/listadoUsosBono", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaListadoUsosBonoApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * asignarBonoApi:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @param idBono
	 * @param fechaAsignacion
	 * @return
	 */
	public static RespuestaAsignarBonoApi asignarBonoApi(Context context,
			String idCiudadano, String idBono, String fechaAsignacion) {
		RespuestaAsignarBonoApi respuesta;

		RequestParams params = new RequestParams();
		params.put("fechaAsignacion", fechaAsignacion);
		params.put("idBono", idBono);
		params.put("idCiudadano", idCiudadano);

		JsonObject jsonObj = new JsonObject();
		// toString() on a String returns the same text. A null fechaAsignacion throws
		// NullPointerException here, before any request is sent.
		jsonObj.addProperty("fechaAsignacion", fechaAsignacion.toString());
		jsonObj.addProperty("idBono", idBono);
		jsonObj.addProperty("idCiudadano", idCiudadano);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		// The assignment is made with the citizen token, while the usage listing above uses the
		// application token.
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Bonos/asignarBono", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaAsignarBonoApi.class);
		else
			return null;

		return respuesta;
	}
	
	/**
	 * consultaBonosApi:
	 * 
	 * @param context
	 * @param idTarjeta
	 * @return
	 */
	public static RespuestaConsultaBonosApi consultaBonosApi(Context context,
			String idTarjeta) {
		RespuestaConsultaBonosApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idTarjeta", idTarjeta);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idTarjeta", idTarjeta);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// 30000 ms for all three timeouts, with the Accesos path prefix.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Accesos/consultaBonos", params, entity, 1, 30000);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaConsultaBonosApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * bonosApi : obtiene una lista de todos los bonos. Se puede filtrar por
	 * ambito y por centro
	 * 
	 * @param context
	 * @param idAmbito
	 * @param idCentro
	 * @return
	 */
	public static RespuestaBonosApi bonosApi(Context context, String idAmbito,
			String idCentro) {
		RespuestaBonosApi respuesta;
		Log.wtf("prueba", "am: "+ idAmbito +", ce: "+ idCentro);
		RequestParams params = new RequestParams();
		// An empty id means no filter for that key. A null id throws here, because equals is
		// called on it. For example, ("", "12") sends only ?idCentro=12.
		if (!idAmbito.equals("")) {
			params.put("idAmbito", idAmbito);
		}
		if (!idCentro.equals("")) {
			params.put("idCentro", idCentro);
		}

		JsonObject jsonObj = new JsonObject();
		if (!idAmbito.equals("")) {
			jsonObj.addProperty("idAmbito", idAmbito);
		}
		if (!idCentro.equals("")) {
			jsonObj.addProperty("idCentro", idCentro);
		}

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// This is a GET through llamada, so the filters travel in the query string built from
		// params.
		JSONObject jsonRespuesta = llamada(httpClient, "Accesos/bonos", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaBonosApi.class);
		else
			return null;

		return respuesta;
	}

	/*INCIDENCIAS*/
	
	/**
	 * incidenciaApi
	 * @param context
	 * @param ciudadanoId
	 * @param fecha
	 * @param descripcion
	 * @param tipoIncidenciaId
	 * @param imagen
	 * @return
	 */
	public static RespuestaIncidenciaApi incidenciaApi(Context context,
			String ciudadanoId, String fecha, String descripcion,
			int tipoIncidenciaId, String lat, String lon, String imagen, String direccion) {

		RespuestaIncidenciaApi respuesta;
		RequestParams params = new RequestParams();
		
		params.put("descripcion", descripcion);
		params.put("fecha", fecha);
		params.put("idCiudadano", ciudadanoId);
		params.put("imagen", imagen);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("direccion", direccion);
		// The incidence type is sent under the key tipoIncidencia, with lat and lon as strings.
		params.put("tipoIncidencia", tipoIncidenciaId);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("descripcion", descripcion);
		jsonObj.addProperty("fecha", fecha);
		jsonObj.addProperty("idCiudadano", ciudadanoId);
		jsonObj.addProperty("imagen", imagen);
		jsonObj.addProperty("lat", lat);
		jsonObj.addProperty("lon", lon);
		jsonObj.addProperty("direccion", direccion);
		jsonObj.addProperty("tipoIncidencia", tipoIncidenciaId);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// POST with the application token, one attempt and the 10000 ms default.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Incidencias/incidencia", params, entity, 1, -1);

		// Dates in this reply are read as dd/MM/yyyy, with slashes and no time.
		Gson gson = new GsonBuilder()
				.setDateFormat("dd/MM/yyyy").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaIncidenciaApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * getTiposIncidencias
	 * @return
	 */
	public static RespuestaGetTiposIncidencias getTiposIncidencias() {
		RespuestaGetTiposIncidencias respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// GET of the type list with the application token; the path ends in a slash.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Incidencias/tiposIncidencias/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetTiposIncidencias.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * getListadoIncidencias
	 * @return
	 */
	public static RespuestaListadoIncidenciasCiudadanoApi getListadoIncidencias(String idCiudadano) {
		RespuestaListadoIncidenciasCiudadanoApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The citizen id is the last path segment, and no query string is sent.
		JSONObject jsonRespuesta = llamada(httpClient, "Incidencias/listado/" + idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaListadoIncidenciasCiudadanoApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * getIncidenciaDetalle
	 * @return
	 */
	public static RespuestaIncidenciaDetalleApi getIncidenciaDetalle(String idIncidencia, String id) {
		RespuestaIncidenciaDetalleApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// Both ids go into the path, so ("5", "2") gives "Incidencias/5/detalle/2".
		JSONObject jsonRespuesta = llamada(httpClient, "Incidencias/" + idIncidencia + "/detalle/" + id, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaIncidenciaDetalleApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * insertarImagenApi:
	 * 
	 * @param context
	 * @param archivoFoto
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaInsertarImagenApi
	 */
	public static RespuestaInsertarImagenApi insertarImagenApi(Context context,
			String archivoFoto) {
		RespuestaInsertarImagenApi respuesta;

		RequestParams params = new RequestParams();
		params.put("archivoFoto", archivoFoto);
		// rutaGuardado is 1 here and 10 in insertarImagenIncidenciaApi, which is the only
		// difference between the two uploads.
		params.put("rutaGuardado", 1);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("archivoFoto", archivoFoto);
		jsonObj.addProperty("rutaGuardado", 1);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// PUT with the application token to the shared Core/insertarImagen endpoint.
		JSONObject jsonRespuesta = llamadaPut(context, httpClient,
				"Core/insertarImagen", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInsertarImagenApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * insertarImagenIncidenciaApi:
	 * 
	 * @param context
	 * @param archivoFoto
	 * @return respuesta devolucion de WS transformada en objeto
	 *         RespuestaInsertarImagenApi
	 */
	public static RespuestaInsertarImagenApi insertarImagenIncidenciaApi(Context context,
			String archivoFoto) {
		RespuestaInsertarImagenApi respuesta;

		RequestParams params = new RequestParams();
		params.put("archivoFoto", archivoFoto);
		// Same upload as insertarImagenApi except that rutaGuardado is 10.
		params.put("rutaGuardado", 10);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("archivoFoto", archivoFoto);
		jsonObj.addProperty("rutaGuardado", 10);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamadaPut(context, httpClient,
				"Core/insertarImagen", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaInsertarImagenApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * getMobileConfig
	 * @return respuesta devolucion de WS transformada en objeto
	 *         getMobileConfig
	 */
	public static RespuestaGetMobileConfig getMobileConfig() {
		RespuestaGetMobileConfig respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// Configuration is fetched with the application token and no parameters.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Core/getMobileConfig", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetMobileConfig.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * listarCalendarios:
	 * @return respuestalistarCalendarios transformada en objeto
	 */
	public static RespuestaListarCalendariosApi listarCalendarios() {
		RespuestaListarCalendariosApi respuesta;

		RequestParams params = new RequestParams();

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The calendar list needs no parameters, only the application token.
		JSONObject jsonRespuesta = llamada(httpClient,
				"cupos/listarCalendarios/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaListarCalendariosApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * getCuposSeleccionables
	 * @param idCalendario 
	 * @return respuestagetCuposSeleccionables transformada en objeto
	 */
	public static RespuestaGetCuposSeleccionablesApi getCuposSeleccionables(String idCalendario) {
		RespuestaGetCuposSeleccionablesApi respuesta;

		RequestParams params = new RequestParams();
		// The calendar id goes as a query parameter, and the path keeps its trailing slash.
		params.put("idCalendario", idCalendario);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		JSONObject jsonRespuesta = llamada(httpClient,
				"cupos/getCuposSeleccionables/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetCuposSeleccionablesApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * altaCitaPrevia
	 * @param context
	 * @param calendarioId
	 * @param descripcion
	 * @param fecha
	 * @param franjaHorariaId
	 * @param ciudadanoId
	 * @return respuestaAltaCitaPrevia transformada en objeto
	 */
	public static RespuestaAltaCitaPreviaApi altaCitaPrevia(Context context, int calendarioId, String descripcion, String fecha,
			int franjaHorariaId, String ciudadanoId) {
		RespuestaAltaCitaPreviaApi respuesta;

		RequestParams params = new RequestParams();
		params.put("calendarioId", calendarioId);
		params.put("descripcion", descripcion);
		params.put("fecha", fecha);
		params.put("franjaHorariaId", franjaHorariaId);
		params.put("ciudadanoId", ciudadanoId);

		JsonObject jsonObj = new JsonObject();
		// The calendar and time-slot ids are written as JSON numbers, the date and description as
		// strings.
		jsonObj.addProperty("calendarioId", calendarioId);
		jsonObj.addProperty("descripcion", descripcion);
		jsonObj.addProperty("fecha", fecha);
		jsonObj.addProperty("franjaHorariaId", franjaHorariaId);
		jsonObj.addProperty("ciudadanoId", ciudadanoId);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// POST with the application token, one attempt and 10000 ms.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"cupos/altaCitaPrevia/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaAltaCitaPreviaApi.class);
		else
			return null;
		return respuesta;
	}
	
	/**
	 * getCitasCiudadano
	 * 
	 * @return
	 */
	public static RespuestaGetCitasCiudadanoApi getCitasCiudadano(String idCiudadano) {
		RespuestaGetCitasCiudadanoApi respuesta;

		RequestParams params = new RequestParams();
		// The citizen id is sent both as a query parameter and as the last path segment.
		params.put("idCiudadano", idCiudadano);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// This path starts with "Cupos", while listarCalendarios, getCuposSeleccionables and
		// altaCitaPrevia use lower-case "cupos". The strings are sent exactly as written.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Cupos/getCitasCiudadano/" + idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetCitasCiudadanoApi.class);
		else
			return null;

		return respuesta;
	}
	
	/**
	 * cancelarCitaPrevia
	 * @return
	 */
	public static RespuestaCancelarCitaPrevia cancelarCitaPrevia(Context context, String id) {
		RespuestaCancelarCitaPrevia respuesta;

		RequestParams params = new RequestParams();

		JsonObject jsonObj = new JsonObject();

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// The appointment id goes in the path, with an empty JSON body and the application token,
		// through a PUT.
		JSONObject jsonRespuesta = llamadaPut(context, httpClient, "Cupos/cancelarCitaPrevia/" + id,
				params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaCancelarCitaPrevia.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * baja:
	 * 
	 * @return
	 */
	public static RespuestaGenericaApi baja() {
		RespuestaGenericaApi respuesta;

		RequestParams params = new RequestParams();
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// DELETE with no parameters, so only the citizen token identifies the account.
		JSONObject jsonRespuesta = llamadaDelete(httpClient, "User/baja",
				params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaBonosApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * dispositivoEstablece
	 * 
	 * @param context
	 * @param imei
	 * @param idFcm
	 * @param deviceName
	 * @param sistemaVersion
	 * @param appVersion
	 * @return
	 */
	public static RespuestaDispositivoEstablece dispositivoEstablece(
			Context context, String imei, String idFcm, String deviceName,
			String sistemaVersion, String appVersion) {
		RespuestaDispositivoEstablece respuesta;

		RequestParams params = new RequestParams();

		params.put("imei", imei);
		params.put("idFcm", idFcm);
		params.put("deviceName", deviceName);
		// sistema is always "ANDROID" and appTipo always "CIU"; the other fields come from the
		// caller.
		params.put("sistema", "ANDROID");
		params.put("sistemaVersion", sistemaVersion);
		params.put("appVersion", appVersion);
		params.put("appTipo", "CIU");

		JsonObject jsonObj = new JsonObject();

		jsonObj.addProperty("imei", imei);
		jsonObj.addProperty("idFcm", idFcm);
		jsonObj.addProperty("deviceName", deviceName);
		jsonObj.addProperty("sistema", "ANDROID");
		jsonObj.addProperty("sistemaVersion", sistemaVersion);
		jsonObj.addProperty("appVersion", appVersion);
		jsonObj.addProperty("appTipo", "CIU");

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// POST with the citizen token to a path with a trailing slash.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"User/dispositivoEstablece/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaDispositivoEstablece.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * notificaciones:
	 * 
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaNotificacionesApi notificaciones(String idCiudadano) {
		RespuestaNotificacionesApi respuesta;

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// The citizen id appears in the path and again as a query parameter.
		JSONObject jsonRespuesta = llamada(httpClient, "Notificaciones/listado/"
				+ idCiudadano, params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaNotificacionesApi.class);
		else
			return null;
		return respuesta;
	}

	/**
	 * marcarNotificacionLeida:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @param notificacionId
	 * @return
	 */
	public static RespuestaGenericaApi marcarNotificacionLeida(Context context,
			String idCiudadano, int notificacionId) {
		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		params.put("notificacionId", notificacionId);
		SyncHttpClient httpClient = new SyncHttpClient();
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("notificacionId", notificacionId);
		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);
		// PATCH through llamadaPatch, which sends one request with a 10000 ms connect timeout
		// whatever intentos and timeout say.
		JSONObject jsonRespuesta = llamadaPatch(context, httpClient,
				"Notificaciones/marcarLeido/", params, entity, 1, -1);
		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		// The result starts as null and stays null when no reply arrived. This gives the same
		// outcome the other methods reach through their early return.
		RespuestaGenericaApi respuesta = null;
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		return respuesta;
	}

	/**
	 * marcarNotificacionBorrada:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @param notificacionId
	 * @return
	 */
	public static RespuestaGenericaApi marcarNotificacionBorrada(
			Context context, String idCiudadano, int notificacionId) {
		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);
		params.put("notificacionId", notificacionId);

		SyncHttpClient httpClient = new SyncHttpClient();
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("notificacionId", notificacionId);
		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// Same PATCH body and token as marcarNotificacionLeida, sent to the marcarBorrado path.
		JSONObject jsonRespuesta = llamadaPatch(context, httpClient,
				"Notificaciones/marcarBorrado/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		RespuestaGenericaApi respuesta = null;
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		return respuesta;
	}

	/**
	 * marcarTodasNotificacionesLeidas:
	 * 
	 * @param context
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaGenericaApi marcarTodasNotificacionesLeidas(
			Context context, String idCiudadano) {
		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);

		JsonObject jsonObj = new JsonObject();
		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// The citizen id goes in the path and the body is empty, so every notification of that
		// citizen is covered by one request.
		JSONObject jsonRespuesta = llamadaPatch(context, httpClient,
				"Notificaciones/marcarTodosLeido/" + idCiudadano, params,
				entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		RespuestaGenericaApi respuesta = null;

		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGenericaApi.class);
		return respuesta;
	}
	
	/**
	 * purchase
	 * @param context
	 * @param idCiudadano
	 * @param ambito
	 * @param metodoPago
	 * @param element
	 * @param importeTotal
	 * @return
	 */
	public static RespuestaPaymentApi purchase(
			Context context, String idCiudadano, String ambito, String metodoPago, JsonElement element, BigDecimal importeTotal) {

		RespuestaPaymentApi respuesta;
		RequestParams params = new RequestParams();

		params.put("idCiudadano", idCiudadano);
		params.put("ambito", ambito);
		params.put("metodoPago", metodoPago);
		params.put("items", element);
		params.put("importeTotal", importeTotal);

		JsonObject jsonObj = new JsonObject();

		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("ambito", ambito);
		jsonObj.addProperty("metodoPago", metodoPago);
		// items is nested as the caller's JsonElement, array or object as given. importeTotal is
		// written as a JSON number from the BigDecimal.
		jsonObj.add("items", element);
		jsonObj.addProperty("importeTotal", importeTotal);

		// The whole purchase body, items and total included, is written to the log before sending.
		Log.wtf("prueba", "obj: "+ jsonObj.toString());
		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// One attempt, so a purchase that times out is not resent by the helper. The caller gets
		// null.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"payment/purchase/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaPaymentApi.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * AnimalesAlta
	 * @param context
	 * @param color
	 * @param fechaVacunacion
	 * @param idCiudadano
	 * @param nombre
	 * @param numeroChip
	 * @param peso
	 * @param raza
	 * @return respuestaAnimalesAlta transformada en objeto
	 */
	public static RespuestaAnimalesAlta AnimalesAlta (Context context, String color,
			String fechaVacunacion, String idCiudadano, String nombre, String numeroChip,
			double peso, String raza) {
		RespuestaAnimalesAlta respuesta;

		RequestParams params = new RequestParams();
		params.put("color", color);
		params.put("fechaVacunacion", fechaVacunacion);
		params.put("idCiudadano", idCiudadano);
		params.put("nombre", nombre);
		params.put("numeroChip", numeroChip);
		params.put("peso", peso);
		params.put("raza", raza);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("color", color);
		jsonObj.addProperty("fechaVacunacion", fechaVacunacion);
		jsonObj.addProperty("idCiudadano", idCiudadano);
		jsonObj.addProperty("nombre", nombre);
		jsonObj.addProperty("numeroChip", numeroChip);
		// peso is written as a JSON number from the double.
		jsonObj.addProperty("peso", peso);
		jsonObj.addProperty("raza", raza);

		Log.wtf("prueba", "obj: "+ jsonObj.toString());
		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// POST with the citizen token, one attempt and 10000 ms; the body is logged just above.
		JSONObject jsonRespuesta = llamadaPost(context, httpClient,
				"Animales/alta/", params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaAnimalesAlta.class);
		else
			return null;

		return respuesta;
	}

	/**
	 * Baja
	 * @param context
	 * @param idAnimal
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaAnimalesBaja AnimalesBaja(Context context, String idAnimal,
			String idCiudadano) {

		RespuestaAnimalesBaja respuesta;

		RequestParams params = new RequestParams();
		params.put("idAnimal", idAnimal);
		params.put("idCiudadano", idCiudadano);

		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("idAnimal", idAnimal);
		jsonObj.addProperty("idCiudadano", idCiudadano);

		StringEntity entity = null;
		entity = new StringEntity(jsonObj.toString(), "UTF-8");

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// DELETE that carries the ids in a JSON body, through the seven-argument llamadaDelete.
		JSONObject jsonRespuesta = llamadaDelete(context, httpClient, "Animales/baja",
				params, entity, 1, -1);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaAnimalesBaja.class);
		else
			return null;

		return respuesta;
	}
	
	/**
	 * listar
	 * @param idCiudadano
	 * @return
	 */
	public static RespuestaAnimalesListar AnimalesListar(String idCiudadano) {

		RespuestaAnimalesListar respuesta;

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTOKEN_APP();
		httpClient.addHeader("Authorization", token);

		// GET with the application token; the citizen id is sent as a query parameter.
		JSONObject jsonRespuesta = llamada(httpClient, "Animales/listar/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaAnimalesListar.class);
		else
			return null;

		return respuesta;
	}
	
	/*
	 * CRONOS
	 */
	
	/**
	 * gettokenCronos:
	 * @return
	 */
	public static RespuestaGetTokenCronos gettokenCronos(String idCiudadano) {
		RespuestaGetTokenCronos respuesta;

		RequestParams params = new RequestParams();
		params.put("idCiudadano", idCiudadano);

		SyncHttpClient httpClient = new SyncHttpClient();
		String token = DatosGenerales.getTokenCiudadano();
		httpClient.addHeader("Authorization", token);

		// The citizen id is sent as a query parameter, and the request is authorised with the
		// citizen token.
		JSONObject jsonRespuesta = llamada(httpClient,
				"Cronos/getTokenCronos/", params);

		Gson gson = new GsonBuilder()
				.setDateFormat("dd-MM-yyyy HH:mm:ss").create();
		if (jsonRespuesta != null)
			respuesta = gson.fromJson(jsonRespuesta.toString(),
					RespuestaGetTokenCronos.class);
		else
			return null;
		return respuesta;
	}

}
