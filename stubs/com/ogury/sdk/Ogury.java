// Stands in for the Ogury SDK: its start with the app's asset key.
package com.ogury.sdk;

import android.content.Context;

public final class Ogury {
	private static String assetKey;

	private Ogury() {
	}

	public static void start(Context context, String key) {
		assetKey = key;
	}

	public static boolean isStarted() {
		return assetKey != null;
	}
}
