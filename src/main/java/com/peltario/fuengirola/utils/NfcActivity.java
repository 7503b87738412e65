/*
 * Contract for activities that set up, start and stop NFC reading.
 */
package com.peltario.fuengirola.utils;

public interface NfcActivity {

    void initNFC();

    void startNFC();

    void stopNFC();
}
