package com.peltario.fuengirola;

import java.util.Date;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.peltario.fuengirola";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 40;
    public static final String VERSION_NAME = "1.1.28";
    public static final String apiPass = "YOUR_API_PASSWORD";
    public static final String apiPassPro = "YOUR_API_PASSWORD_PRO";
    public static final String apiUser = "YOUR_API_USER";
    public static final String apiUserPro = "YOUR_API_USER_PRO";
    public static final String facephiKeyPre = "YOUR_FACEPHI_KEY_PRE";
    public static final String facephiKeyPro = "YOUR_FACEPHI_KEY_PRO";
    public static final String googleMapsKey = "YOUR_GOOGLE_MAPS_KEY";
    public static final String sharedPrefsPass = "YOUR_SHARED_PREFS_PASSWORD";
    public static final java.util.Date BUILD_TIME = new java.util.Date(1734422315427L);
}
