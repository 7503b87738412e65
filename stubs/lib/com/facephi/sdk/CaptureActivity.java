// Stand-in part shared by the face-verification SDK's capture screens: without a licence a capture ends at once with RESULT_CANCELED.
package com.facephi.sdk;

import android.app.Activity;
import android.os.Bundle;

abstract class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LicenseService.isLicensed()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
