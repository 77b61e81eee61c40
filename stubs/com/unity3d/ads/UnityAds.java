// Stand-in for the Unity Ads SDK: loads and shows at once and reports the callbacks.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

	public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

	public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR, TIMEOUT }

	public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

	public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

	private static volatile boolean initialized;

	private UnityAds() {
	}

	public static String getVersion() {
		return "4.9.2";
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Sets the flag and reports success at once on the caller's thread; the real SDK initializes
	 * asynchronously and can fail.
	 */
	public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
		initialized = true;
		listener.onInitializationComplete();
	}

	/**
	 * Answers synchronously; the real SDK fetches the ad and reports later.
	 */
	public static void load(String placementId, IUnityAdsLoadListener listener) {
		if (initialized) {
			listener.onUnityAdsAdLoaded(placementId);
		} else {
			listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Not initialized");
		}
	}

	public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
		load(placementId, listener);
	}

	public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
		show(activity, placementId, listener);
	}

	/** The ad plays on the main thread: it starts, is clicked after 500 ms and completes after 1 s. */
	public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> listener.onUnityAdsShowStart(placementId));
		handler.postDelayed(() -> listener.onUnityAdsShowClick(placementId), 500);
		handler.postDelayed(() -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED), 1000);
	}
}
