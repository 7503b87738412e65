/*
 * A static holder for app-wide settings and session state, which any part of the app reads and
 * writes without an instance. The endpoint fields are public and assigned directly, as
 * Host.arranca does. The URL getters build the web, booking, image and icon addresses from API_SEL
 * and BASE_SEL on each call, so a later change to those fields shows in every derived address.
 * Tokens and app credentials sit in private fields behind getters and setters.
 */
package com.peltario.fuengirola;

import android.nfc.Tag;
import android.os.Bundle;

import com.peltario.fuengirola.webservices.respuestas.RespuestaGetMobileConfig;
import com.peltario.fuengirola.webservices.respuestas.RespuestaGetSeccionesApi;

/**
 * State shared by the whole app: the endpoints, the tokens and what the start-up loads.
 */
public class VariablesGlobales {

    public static class DatosGenerales {

        // 0 = pre-production (keeps the endpoint switch in OpcionesActivity), otherwise production.
        public static int MODO = 0;

        // Endpoints; the prefs urlApi and urlBase override them (CargaInicialActivity, LoginActivity).
        public static String API_SEL = "https://api.staging.example/rest/api/";
        public static String BASE_SEL = "https://web.staging.example/app/";
        public static String URL_CMS = "https://api.staging.example/rest/cms/";
        public static String WADL_URL = "https://api.staging.example/rest/application.wadl";
        public static String RECUPERA_PASS_URL = "https://web.staging.example/app/user/olvidaPassword.htm";

        public static String idiomaSeleccionado = "es";
        public static boolean permisoLocalizacion = true;
        public static boolean permisoNotificaciones = true;
        public static boolean estadoConexion;
        public static boolean usuarioPrincipal;

        public static RespuestaGetMobileConfig respuestaGetMobileConfig;
        public static RespuestaGetSeccionesApi botonesMain;

        private static String TOKEN_APP = "";
        private static String tokenCiudadano = "";
        /**
         * The credentials are chosen when the class initializes, after MODO has its value.
         * Changing MODO later does not switch them; only setUSER_APP and setPASS_APP do.
         */
        private static String USER_APP = MODO == 0 ? BuildConfig.apiUser : BuildConfig.apiUserPro;
        private static String PASS_APP = MODO == 0 ? BuildConfig.apiPass : BuildConfig.apiPassPro;
        private static Bundle BUNDLE_NOTIFICACION;
        private static Tag NFC_TAG;

        public static String getURLApi() {
            return API_SEL;
        }

        public static String getBaseUrl() {
            return BASE_SEL;
        }

        public static String getReservasUrl() {
            // This is plain concatenation, so BASE_SEL must end with a slash: a base ending in
            // /app/ gives /app/wb/reservas.
            return BASE_SEL + "wb/reservas";
        }

        // Images are served beside the API; 0 asks for the original size.
        public static String getUrlImagenes(int ancho) {
            // Every "/api/" in the base becomes "/imagenes/". For a base ending in /rest/api/ and
            // ancho 720, the result ends in /rest/imagenes/720/; for 0 or a negative width it ends
            // in /rest/imagenes/, and the caller appends the file name.
            return API_SEL.replace("/api/", "/imagenes/") + (ancho > 0 ? ancho + "/" : "");
        }

        public static String getUrlIconos() {
            return API_SEL.replace("/api/", "/iconos/");
        }

        public static String getTOKEN_APP() {
            return TOKEN_APP;
        }

        public static void setTOKEN_APP(String token) {
            TOKEN_APP = token;
        }

        public static String getTokenCiudadano() {
            return tokenCiudadano;
        }

        /**
         * Sets the citizen's token, not TOKEN_APP, which has its own setter.
         */
        public static void setToken(String token) {
            tokenCiudadano = token;
        }

        public static String getUSER_APP() {
            return USER_APP;
        }

        public static void setUSER_APP(String user) {
            USER_APP = user;
        }

        public static String getPASS_APP() {
            return PASS_APP;
        }

        public static void setPASS_APP(String pass) {
            PASS_APP = pass;
        }

        public static Bundle getBUNDLE_NOTIFICACION() {
            return BUNDLE_NOTIFICACION;
        }

        public static void setBUNDLE_NOTIFICACION(Bundle bundle) {
            BUNDLE_NOTIFICACION = bundle;
        }

        public static Tag getNFC_TAG() {
            return NFC_TAG;
        }
    }
}
