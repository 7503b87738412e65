/*
 * Shared date pattern strings, SimpleDateFormat instances and a Spanish locale. The formatters use
 * the device's default locale and time zone. SimpleDateFormat keeps mutable state, so one instance
 * must not be used from several threads at once.
 */
package com.peltario.fuengirola.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FechaUtils {
    public static final String DATE_WS_FORMAT = "dd/MM/yyyy";
    public static final String DATETIME_WS_FORMAT = "dd-MM-yyyy HH:mm:ss";

    public static final SimpleDateFormat dd_MM_yyyy = new SimpleDateFormat("dd-MM-yyyy");
    public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat ddMMyyyyHHmmss = new SimpleDateFormat(DATETIME_WS_FORMAT);
    public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat yyyyMMddHHmmss_conFormato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat hibernateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The quotes make T and Z literal characters, so Z is not parsed as a zone and times are read
     * in the default zone.
     */
    public static final SimpleDateFormat yyyy_MM_dd_T_HH_mm_ss_Z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Builds a new Locale for Spanish as used in Spain on every call.
     */
    public static Locale localeSp() {
        return new Locale("es", "ES");
    }
}
