/*
 * Static helpers that write to Android's Log under one fixed tag, each doing nothing unless the
 * shared loggingEnabled flag is set. The plain methods debug, info, warn and error pass an empty
 * tag to their WithTag variants. The request and response loggers print a framed block of several
 * Log.d lines: a header naming the request type, then the parameters or the response body.
 */
package com.velvovik.adapters.dorlebex;

import android.content.ContentValues;
import android.util.Log;

import java.util.Set;

public class DorlebexLog {
    /**
     * Public and mutable, so any caller can turn all output from this class on or off at runtime.
     * The starting value is copied once, when the class is initialised, from a field of the
     * bundled library; later changes to that field do not reach it.
     */
    public static boolean loggingEnabled = com.dorlebex.sdk.api.general.utils.a_2.c;

    private static final String LOG_ENTRY = "[DORLEBEX SDK]";

    public static void debug(String message) {
        debugWithTag("", message);
    }

    /**
     * Prints nothing when logging is off or params is null. Otherwise each key is printed with its
     * value as a string, in the key set's iteration order, and each entry is followed by a blank
     * line.
     */
    public static void logRequest(String url, ContentValues params, String api) {
        if (loggingEnabled && params != null) {
            Log.d(LOG_ENTRY, "|\n|");

            Log.d(LOG_ENTRY, "| \n <<<<< |DORLEBEX SDK| **[REQUEST]** API : [GET] , RequestType :  [" + api + "] >>>>>\n");
            Log.d(LOG_ENTRY, "[WEBSITE_URL] :" + url + "\n");
            Log.d(LOG_ENTRY, "[PARAMETERS] : \n");
            Set<String> keys = params.keySet();
            if (keys.size() > 0) {
                for (String key : keys) {
                    Log.d(LOG_ENTRY, "-- " + key + " = " + params.getAsString(key));
                    Log.d(LOG_ENTRY, "\n");
                }
            }

            Log.d(LOG_ENTRY, "|\n|");
        }
    }

    /**
     * With tag "Ad" and message "loaded" this emits "[Ad]loaded". The empty tag that debug passes
     * gives "[]loaded", because no space separates the brackets from the message.
     */
    public static void debugWithTag(String tag, String message) {
        if (loggingEnabled) Log.d(LOG_ENTRY, "[" + tag + "]" + message);
    }

    /**
     * A null body does not stop this method: the header and frame lines still print, and only the
     * body line is skipped.
     */
    public static void logResponse(String jsonResponse, String websiteURL, String api) {
        if (loggingEnabled) {
            Log.d(LOG_ENTRY, "|\n|");

            Log.d(LOG_ENTRY, "<<<<< |DORLEBEX SDK| **[RESPONSE]** API : [" + websiteURL + "] , RequestType :  [" + api + "] >>>>>\n");
            Log.d(LOG_ENTRY, "[RESPONSE STRING] : \n");

            if (jsonResponse != null)
                Log.d(LOG_ENTRY, "" + jsonResponse);

            Log.d(LOG_ENTRY, "|\n|");
        }
    }

    public static void error(String message) {
        errorWithTag("", message);
    }


    /**
     * Uses the same framing as logRequest but is labelled POST, and it prints the blank line
     * before each parameter rather than after it.
     */
    public static void logPostRequest(String websiteUrl, ContentValues params, String api) {
        if (loggingEnabled && params != null) {
            Log.d(LOG_ENTRY, "|\n|");

            Log.d(LOG_ENTRY, "\n<<<<< |DORLEBEX SDK| **[REQUEST]** API : [POST] , RequestType :  [" + api + "] >>>>>\n\n");
            Log.d(LOG_ENTRY, "[WEBSITE_URL] :\n");
            Log.d(LOG_ENTRY, "[PARAMETERS] : \n");
            Set<String> keys = params.keySet();
            if (keys.size() > 0) {
                for (String key : keys) {
                    Log.d(LOG_ENTRY, "\n");
                    Log.d(LOG_ENTRY, "-- " + key + " = " + params.getAsString(key));
                }
            }

            Log.d(LOG_ENTRY, "|\n|");
        }
    }

    /**
     * Error-level counterpart of debugWithTag, writing through Log.e with the same bracketed
     * format.
     */
    public static void errorWithTag(String tag, String message) {
        if (loggingEnabled) Log.e(LOG_ENTRY, "[" + tag + "]" + message);
    }

    public static void info(String message) {
        infoWithTag("", message);
    }

    public static void infoWithTag(String tag, String message) {
        if (loggingEnabled) Log.i(LOG_ENTRY, "[" + tag + "]" + message);
    }

    public static void warn(String message) {
        warnWithTag("", message);
    }

    public static void warnWithTag(String tag, String message) {
        if (loggingEnabled) Log.w(LOG_ENTRY, "[" + tag + "]" + message);
    }
}
