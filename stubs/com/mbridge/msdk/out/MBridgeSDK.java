// Stands in for the Mintegral SDK: its start with the app's id and key.
package com.mbridge.msdk.out;

import android.content.Context;

public final class MBridgeSDK {
	private static boolean started;

	private MBridgeSDK() {
	}

	public static void init(Context context, String appId, String appKey) {
		started = true;
	}

	public static boolean isStarted() {
		return started;
	}
}
