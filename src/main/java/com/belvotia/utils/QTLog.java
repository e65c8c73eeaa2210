/*
 * Writes info-level messages to Logcat, always under the same fixed tag.
 */
package com.belvotia.utils;

import android.util.Log;

public class QTLog {
    private static final String TAG = "QTSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
