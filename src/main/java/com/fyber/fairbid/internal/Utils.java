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

	public static class ClockHelper {
		public long getCurrentTimeMillis() {
			return System.currentTimeMillis();
		}
	}
}
