// Stand-in for the face-verification SDK's licence service: no licence server is reachable, so every key is refused.
package com.facephi.sdk;

import android.app.Application;

public final class LicenseService {

    private static boolean licensed;

    private LicenseService() {
    }

    /**
     * Opens an SDK session with the given key. The check refuses every key.
     */
    public static void start(Application application, String licenseKey) {
        licensed = false;
    }

    public static boolean isLicensed() {
        return licensed;
    }

    public static void closeSession() {
        licensed = false;
    }
}
