package analytics;

import android.util.Log;

import java.util.Map;

/**
 * Reports a failed SDK request with the context it ran in (to Logcat).
 */
public class ErrorReporter {
    public static void report(String where, String message, Exception e, Map<String, String> context) {
        // Logs at warning level only, printing the context through its toString.
        Log.w("ErrorReporter", where + ": " + message + " " + context, e);
    }
}
