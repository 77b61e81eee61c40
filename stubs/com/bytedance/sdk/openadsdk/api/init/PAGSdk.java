// Stand-in for the Pangle SDK's entry point: starts at once with any app id.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public final class PAGSdk {

	public interface PAGInitCallback {
		void success();

		void fail(int code, String message);
	}

	private static volatile boolean initSuccess;
	private static volatile Context appContext;

	private PAGSdk() {
	}

	public static String getSDKVersion() {
		return "5.5.0.5";
	}

	/** The application the SDK was started with (the stand-in's banners are drawn in it). */
	public static Context getContext() {
		return appContext;
	}

	public static boolean isInitSuccess() {
		return initSuccess;
	}

	public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
		if (config.getAppId() == null || config.getAppId().isEmpty()) {
			callback.fail(4000, "No app id");
			return;
		}
		initSuccess = true;
		appContext = context.getApplicationContext();
		// Calls back before returning here; Pangle initializes asynchronously.
		callback.success();
	}
}
