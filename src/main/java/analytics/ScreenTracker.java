package analytics;

import android.util.Log;

import java.util.Map;

/**
 * Records that an SDK screen was shown (to Logcat).
 */
public class ScreenTracker {
    public static void trackScreen(String screenName, Map<String, String> context) {
        // A debug-level log line only; nothing is sent anywhere.
        Log.d("ScreenTracker", screenName + " " + context);
    }
}
