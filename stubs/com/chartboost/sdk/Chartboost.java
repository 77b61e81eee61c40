// Stand-in for the Chartboost SDK's entry point: starts at once with any app id and signature.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;

public final class Chartboost {

	private static volatile boolean started;

	private Chartboost() {
	}

	public static String getSDKVersion() {
		return "9.3.0";
	}

	public static boolean isSdkStarted() {
		return started;
	}

	public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
		if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty()) {
			callback.onStartCompleted(new StartError(StartError.Code.INVALID_CREDENTIALS));
			return;
		}
		started = true;
		// Called back before returning here; the Chartboost SDK starts asynchronously.
		callback.onStartCompleted(null);
	}
}
