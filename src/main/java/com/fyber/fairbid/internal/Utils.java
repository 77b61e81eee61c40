package com.fyber.fairbid.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Small helpers of the SDK.
 */
public final class Utils {

	private Utils() {
	}

	/** The SIM's or network's country code, or null. */
	public static String getCountryIso(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null) {
			return null;
		}
		String iso = telephony.getSimCountryIso();
		return iso == null || iso.isEmpty() ? telephony.getNetworkCountryIso() : iso;
	}

	/** A class's static field read by reflection (a constant the compiler cannot inline), else the default. */
	public static String getValueWithoutInlining(String className, String fieldName, String defaultValue) {
		try {
			Object value = Class.forName(className).getField(fieldName).get(null);
			return value != null ? value.toString() : defaultValue;
		} catch (ReflectiveOperationException e) {
			return defaultValue;
		}
	}

	public static class ClockHelper {
		public long getCurrentTimeMillis() {
			return System.currentTimeMillis();
		}
	}
}
