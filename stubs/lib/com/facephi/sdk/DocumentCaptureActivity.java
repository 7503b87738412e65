// Stand-in for the face-verification SDK's document capture screen: without a licence it ends at once with RESULT_CANCELED.
package com.facephi.sdk;

/**
 * A licensed capture would hand back the OCR token, the front and back images and the sides
 * matching score.
 */
public class DocumentCaptureActivity extends CaptureActivity {

    /** In: ISO 3166 alpha-2 country code of the document. */
    public static final String EXTRA_COUNTRY = "com.facephi.sdk.COUNTRY";
    /** In: ID_CARD, PASSPORT or FOREIGN_CARD. */
    public static final String EXTRA_DOCUMENT_TYPE = "com.facephi.sdk.DOCUMENT_TYPE";
    /** Out: the OCR token. */
    public static final String EXTRA_TOKEN_OCR = "com.facephi.sdk.TOKEN_OCR";
    /** Out: the raw front image. */
    public static final String EXTRA_FRONT_IMAGE = "com.facephi.sdk.FRONT_IMAGE";
    /** Out: the raw back image. */
    public static final String EXTRA_BACK_IMAGE = "com.facephi.sdk.BACK_IMAGE";
    /** Out: the sides matching score (float). */
    public static final String EXTRA_MATCHING_SIDES_SCORE = "com.facephi.sdk.MATCHING_SIDES_SCORE";
}
