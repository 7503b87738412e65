/*
 * Holds the status fields plus a list of name/value MobileConfig entries, with getters that each
 * scan the list for one key and convert its value. Each scan runs to the end without breaking, so
 * when a key appears more than once the last entry wins. When a key is absent the getter returns
 * its default: -1, false, 0 or null. Only getImagenSplash checks the list for null; the other
 * getters expect it to be set.
 */
package com.peltario.fuengirola.webservices.respuestas;

import android.util.Log;

import com.peltario.fuengirola.funciones.Funciones;
import com.peltario.fuengirola.webservices.modelos.MobileConfig;

import java.util.ArrayList;

public class RespuestaGetMobileConfig extends RespuestaGenericaApi {
    public ArrayList<MobileConfig> mobileConfig;

    /**
     * The value is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. Entries "12" then "15" give 15.
     */
    public int getVersion() {
        int v = -1;

        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("VERSION_ANDROID")) {
                v = Integer.parseInt(mc.valor);
            }
        }

        return v;
    }

    /**
     * The match is exact and case-sensitive: "true" gives true, while "TRUE" or "1" give false.
     */
    public boolean getPagoPermitido() {
        boolean r = false;
        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("FUNCIONES_PAGO_ON")) {
                r = mc.valor.equals("true");
            }
        }
        return r;
    }

    public String getImagenSplash() {
        String s = null;
        if(mobileConfig != null) {
            for (MobileConfig mc : mobileConfig) {
                if (mc.nombre.equals("IMAGEN_SPLASH_INICIAL")) {
                    s = mc.valor;
                }
            }
        }
        return s;
    }


    public String getImagenCabecera() {
        String s = null;
        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("IMAGEN_CABECERA")) {
                s = mc.valor;
            }
        }

        return s;
    }

    /**
     * Only the exact value "1" turns the flag on; "true" or "0" leave it false.
     */
    public boolean getBloqueoAltas() {
        boolean c = false;
        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("BLOQUEO_ALTAS")) {
                c = mc.valor.equals("1");
            }
        }

        return c;
    }

    /**
     * Converts the value through Funciones.stringToFecha and returns its milliseconds since the
     * epoch, or 0 when the key is absent.
     */
    public long getFechaUpdateMenu() {
        long fecha = 0;

        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("FECHA_UPDATE_MENU")) {
                fecha = Funciones.stringToFecha(mc.valor).getTime();
            }
        }

        return fecha;
    }

    public String getUrlCondicionesTokenizacion() {
        String s = null;
        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("URL_CONDICIONES_TOKENIZACION")) {
                s = mc.valor;
            }
        }
        return s;
    }

    public String getUrlPrivacidad() {
        String s = null;
        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("URL_PRIVACIDAD_AVISOLEGAL")) {
                s = mc.valor;
            }
        }
        // Logs the resolved URL, which appears as "null" in the log when no entry matched.
        Log.i("privacidad", "url: " + s);
        return s;
    }

    /**
     * Returns the value of the URL_ACCESIBILIDAD entry, or null when there is none.
     */
    public String getUrlContrato(){
        String s = null;
        for (MobileConfig mc : mobileConfig) {
            if (mc.nombre.equals("URL_ACCESIBILIDAD")) {
                s = mc.valor;
            }
        }
        return s;
    }

}
