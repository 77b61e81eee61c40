package logging;

import android.util.Log;

/**
 * Logs an exception caught in a class's method.
 */
public class ErrorLogger {
    /**
     * The class name becomes the log tag, the method name the message, and the stack trace
     * follows.
     */
    public static void log(String className, String method, Exception e) {
        Log.e(className, method, e);
    }
}
