/*
 * Sends info, debug and error messages to the Android log under one shared tag, but only while the
 * static loggingEnabled flag is true, and that flag starts false.
 */
package com.ixtarel.sdk;

import android.util.Log;

public class IxtarelLog {
    private static boolean loggingEnabled = false;
    private static String logTag = "OfferwallSDK";

    public static void logInfo(String message) {
        if (loggingEnabled)
            Log.i(logTag, message);
    }

    public static void logDebug(String message) {
        if (loggingEnabled)
            Log.d(logTag, message);
    }

    public static void logError(String message) {
        if (loggingEnabled)
            Log.e(logTag, message);
    }
}
