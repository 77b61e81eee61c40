package com.fyber.fairbid.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Small helpers of the SDK.
 */
public final class Utils {

	/** Whether the device is one of Amazon's (its advertising id is then in the system settings). */
	public boolean isRunningOnAmazonDevice() {
		// Compared case-insensitively.
		return "Amazon".equalsIgnoreCase(android.os.Build.MANUFACTURER);
	}

	public boolean isEmulator() {
		// A heuristic: emulator images commonly carry "generic" in their fingerprint or device
		// name.
		return android.os.Build.FINGERPRINT.startsWith("generic") || android.os.Build.DEVICE.contains("generic");
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** The device's first locale, or null. */
	public static java.util.Locale getLocale(Context context) {
		return context.getResources().getConfiguration().getLocales().get(0);
	}

	/** The SIM's or network's country code, or null. */
	public static String getCountryIso(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null) {
			return null;
		}
		String iso = telephony.getSimCountryIso();
		// An empty or missing SIM code falls back to the network's country code, which may itself
		// be empty.
		return iso == null || iso.isEmpty() ? telephony.getNetworkCountryIso() : iso;
	}

	/** Whether the app's manifest declares the activity class. */
	public static boolean activityExistsInPackage(android.app.Activity activity, Class<?> activityClass) {
		try {
			// Flags 0: this only asks whether the manifest declares the activity;
			// NameNotFoundException means it does not.
			activity.getPackageManager().getActivityInfo(new android.content.ComponentName(activity, activityClass), 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A class's static field read by reflection (a constant the compiler cannot inline), else the default. */
	public static String getValueWithoutInlining(String className, String fieldName, String defaultValue) {
		try {
			// Only public static fields are found. A null value gives the default, just as a
			// missing class or field does.
			Object value = Class.forName(className).getField(fieldName).get(null);
			return value != null ? value.toString() : defaultValue;
		} catch (ReflectiveOperationException e) {
			return defaultValue;
		}
	}

	/** The digest of the string's UTF-8 bytes in lower-case hex; null when the algorithm is unknown. */
	public static String generateDigestForString(String value, String algorithm) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two hex digits, with a leading zero: 0x0a gives "0a". A SHA-256
			// digest gives 64 characters. ENGLISH keeps the digits ASCII.
			for (byte b : java.security.MessageDigest.getInstance(algorithm).digest(value.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
				hex.append(String.format(java.util.Locale.ENGLISH, "%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** The object under the key, or an empty one. */
	public static org.json.JSONObject getJSONEntryOrEmpty(org.json.JSONObject json, String key) {
		// A null JSON, a missing key or a value that is not an object all give a new empty object.
		// Writing to that object does not change json.
		org.json.JSONObject entry = json == null ? null : json.optJSONObject(key);
		return entry != null ? entry : new org.json.JSONObject();
	}

	public static String safeJsonPrettyPrint(org.json.JSONObject json) {
		try {
			// Indented by 2 spaces; a null object prints as "null".
			return json == null ? "null" : json.toString(2);
		} catch (org.json.JSONException e) {
			return json.toString();
		}
	}

	/**
	 * Wall-clock time, not monotonic: it jumps when the device clock is changed.
	 */
	public static class ClockHelper {
		public long getCurrentTimeMillis() {
			return System.currentTimeMillis();
		}
	}
}
