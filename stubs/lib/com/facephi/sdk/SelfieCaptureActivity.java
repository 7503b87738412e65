// Stand-in for the face-verification SDK's selfie (liveness) capture screen: without a licence it ends at once with RESULT_CANCELED.
package com.facephi.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * A licensed capture would hand back the best image, the template and the face image token.
 */
public class SelfieCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LicenseService.isLicensed()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
