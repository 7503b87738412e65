/*
 * Converts images between Bitmap and Base64 text using the platform Base64 codec, encoding as PNG
 * or JPEG.
 */
package com.peltario.fuengirola.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Converts Base64 to Bitmap
     */
    public static Bitmap convert(String base64EncodedString) throws IllegalArgumentException {
        // Drops everything up to the first comma, such as a "data:image/png;base64," prefix. With
        // no comma, indexOf gives -1, so the whole string is decoded.
        String imageDataBytes = base64EncodedString.substring(base64EncodedString.indexOf(",") + 1);

        // Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
        // returns null when the bytes are not an image.
        byte[] decodedString = Base64.decode(imageDataBytes, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Converts Bitmap to Base64
     */
    public static String convert(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 60 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        // DEFAULT flags insert line breaks into the encoded text.
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        try {
            byteArrayOutputStream.flush();
        } catch (IOException e) {
            Log.d(TAG, "convert: " + e);
        }

        return encoded;
    }

    public static String convertNotificacion(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
          // Encodes as JPEG at full quality, a format that stores no transparency.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        try {
            byteArrayOutputStream.flush();
        } catch (IOException e) {
            Log.d(TAG, "convert: " + e);
        }

        return encoded;
    }
}
