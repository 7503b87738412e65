/*
 * Turns the NFC tag held in DatosGenerales into an uppercase hex UID string.
 */
package com.peltario.fuengirola.utils;

import com.peltario.fuengirola.VariablesGlobales;

public class NfcUtils {

    public static String getUid() {
        // A tag must already be stored, because getId is called directly on what getNFC_TAG
        // returns.
        byte[] arrUID = VariablesGlobales.DatosGenerales.getNFC_TAG().getId();
        return bytesToHex(arrUID);
    }
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps negative bytes to 0–255. For example, the bytes {0x04, (byte)
            // 0xA1} give "04A1".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
