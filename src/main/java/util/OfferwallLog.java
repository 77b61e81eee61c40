/*
 * Writes the offer wall's error messages to the Android log at error level.
 */
package util;

import android.util.Log;

/** The offer wall's log. */
public final class OfferwallLog {

    private OfferwallLog() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
