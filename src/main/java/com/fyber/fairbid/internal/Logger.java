/*
 * Writes the SDK's messages to the Android log under one tag. Info, warn and error lines are
 * always written, while debug lines are written only while the flag is on.
 */
package com.fyber.fairbid.internal;

import android.util.Log;

import kotlin.jvm.functions.Function0;

/**
 * The SDK's log, under the tag "FairBid"; debug lines only while debug logging is on.
 */
public final class Logger {

	private static final String TAG = "FairBid";
	/**
	 * Volatile, so a change made on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean debugLogging;

	private Logger() {
	}

	public static void setDebugLogging(boolean enabled) {
		debugLogging = enabled;
	}

	public static boolean isDebugEnabled() {
		return debugLogging;
	}

	public static void debug(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}

	/**
	 * The message supplier is invoked only when debug logging is on, so building the message costs
	 * nothing otherwise.
	 */
	public static void debug(Function0<String> message) {
		if (debugLogging) {
			Log.d(TAG, message.invoke());
		}
	}

	/**
	 * Formatting also happens only when debug logging is on, and uses the default locale.
	 */
	public static void debug(String format, Object... args) {
		if (debugLogging) {
			Log.d(TAG, String.format(format, args));
		}
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message, Throwable error) {
		Log.e(TAG, message, error);
	}

	public static void trace(Throwable error) {
		Log.w(TAG, error);
	}
}
