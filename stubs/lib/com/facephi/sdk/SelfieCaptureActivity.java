// Stand-in for the face-verification SDK's selfie (liveness) capture screen: without a licence it ends at once with RESULT_CANCELED.
package com.facephi.sdk;

/**
 * A licensed capture would hand back the best image, the template and the face image token.
 */
public class SelfieCaptureActivity extends CaptureActivity {

    /** Out: the best image. */
    public static final String EXTRA_BEST_IMAGE = "com.facephi.sdk.BEST_IMAGE";
    /** Out: the face template. */
    public static final String EXTRA_TEMPLATE = "com.facephi.sdk.TEMPLATE";
    /** Out: the face image token. */
    public static final String EXTRA_TOKEN_FACE_IMAGE = "com.facephi.sdk.TOKEN_FACE_IMAGE";
}
