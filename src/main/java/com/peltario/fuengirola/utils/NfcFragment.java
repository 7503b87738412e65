/*
 * Callback for fragments that receive an NFC intent passed on to them.
 */
package com.peltario.fuengirola.utils;

import android.content.Intent;

public interface NfcFragment {

    void onNfcIntent(Intent intent);
}
