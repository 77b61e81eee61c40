// Stand-in for the Vungle SDK: initializes at once with an app id, loads any named placement once
// initialized, and plays a loaded ad on the main thread (started, viewed, clicked after 500 ms,
// rewarded and ended after 1 s); any placement is valid for bidding, with a fresh bid token.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Vungle {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
	private static volatile boolean initialized;
	static volatile Context appContext;

	private Vungle() {
	}

	public static void init(String appId, Context context, InitCallback callback) {
		if (appId == null || appId.isEmpty()) {
			callback.onError(new VungleException(VungleException.CONFIGURATION_ERROR));
			return;
		}
		initialized = true;
		appContext = context.getApplicationContext();
		callback.onSuccess();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void loadAd(String placementId, LoadAdCallback callback) {
		load(placementId, callback, loaded);
	}

	public static void loadAd(String placementId, String markup, AdConfig config, LoadAdCallback callback) {
		loadAd(placementId, callback);
	}

	/** Loads a placement into the given set of loaded ads, on the main thread. */
	static void load(String placementId, LoadAdCallback callback, Set<String> loaded) {
		handler.post(() -> {
			if (!initialized) {
				callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INITIALIZED));
			} else if (placementId == null || placementId.isEmpty()) {
				callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
			} else {
				loaded.add(placementId);
				callback.onAdLoad(placementId);
			}
		});
	}

	public static boolean canPlayAd(String placementId) {
		return loaded.contains(placementId);
	}

	public static boolean canPlayAd(String placementId, String markup) {
		return canPlayAd(placementId);
	}

	public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
		// Unlike the real SDK, a failed play still gets the click, reward and end below.
		handler.post(() -> {
			if (!loaded.remove(placementId)) {
				callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
				return;
			}
			callback.onAdStart(placementId);
			callback.onAdViewed(placementId);
		});
		handler.postDelayed(() -> callback.onAdClick(placementId), 500);
		handler.postDelayed(() -> {
			callback.onAdRewarded(placementId);
			callback.onAdEnd(placementId, true, true);
			callback.onAdEnd(placementId);
		}, 1000);
	}

	public static void playAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
		playAd(placementId, config, callback);
	}

	public static Collection<String> getValidPlacements() {
		// Always empty here; the real SDK lists the app's placements after init.
		return Collections.emptySet();
	}

	public static String getAvailableBidTokens(Context context, String placementId, int size) {
		return initialized ? UUID.randomUUID().toString() : null;
	}
}
