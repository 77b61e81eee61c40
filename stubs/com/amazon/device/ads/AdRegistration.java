// Stands in for the Amazon Publisher Services (DTB) SDK: its registration with the app key.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
	private static String appKey;

	private AdRegistration() {
	}

	/**
	 * Returns nothing here, unlike the DTB SDK.
	 */
	public static void getInstance(String key, Context context) {
		appKey = key;
	}

	public static boolean isInitialized() {
		return appKey != null;
	}
}
