// Stand-in for the face-verification SDK's document capture screen: without a licence it ends at once with RESULT_CANCELED.
package com.facephi.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * A licensed capture would hand back the OCR token, the front and back images and the sides
 * matching score.
 */
public class DocumentCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LicenseService.isLicensed()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
