// Stand-in for the Pangle SDK's ad loading: any named slot fills at once (on the main thread) once the
// SDK is initialized; a show plays the ad (showed, clicked after 500 ms, played and dismissed after 1 s).
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.function.Function;

public final class PAGSlots {
	/** The SDK's error codes: not initialized, no fill. */
	public static final int NOT_INITIALIZED = 4000;
	public static final int NO_FILL = 20001;

	public static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private PAGSlots() {
	}

	public static <Ad> void load(String slotId, PAGLoadListener<Ad> listener, Function<String, Ad> create) {
		HANDLER.post(() -> {
			if (!PAGSdk.isInitSuccess()) {
				listener.onError(NOT_INITIALIZED, "SDK not initialized");
			} else if (slotId == null || slotId.isEmpty()) {
				listener.onError(NO_FILL, "No ad for slot '" + slotId + "'");
			} else {
				listener.onAdLoaded(create.apply(slotId));
			}
		});
	}
}
