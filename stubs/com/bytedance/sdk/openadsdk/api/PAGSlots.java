// Stand-in for the Pangle SDK's ad loading: any named slot fills at once (on the main thread) once the
// SDK is initialized; a show plays the ad (showed, clicked after 500 ms, played and dismissed after 1 s).
// A slot given a bid price (setBidPrice) is a bidding slot: its ads carry the price.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class PAGSlots {
	/** The SDK's error codes: not initialized, no fill. */
	public static final int NOT_INITIALIZED = 4000;
	public static final int NO_FILL = 20001;

	public static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private static final Map<String, Double> BID_PRICES = new ConcurrentHashMap<>();
	private static final Map<Object, String> AD_SLOTS = Collections.synchronizedMap(new WeakHashMap<>());

	private PAGSlots() {
	}

	public static void setBidPrice(String slotId, double price) {
		BID_PRICES.put(slotId, price);
	}

	static Map<String, Object> extraInfo(Object ad) {
		String slotId = AD_SLOTS.get(ad);
		Double price = slotId == null ? null : BID_PRICES.get(slotId);
		return price == null ? null : Map.of("tag_id", slotId, "price", price);
	}

	public static <Ad> void load(String slotId, PAGLoadListener<Ad> listener, Function<String, Ad> create) {
		HANDLER.post(() -> {
			if (!PAGSdk.isInitSuccess()) {
				listener.onError(NOT_INITIALIZED, "SDK not initialized");
			} else if (slotId == null || slotId.isEmpty()) {
				listener.onError(NO_FILL, "No ad for slot '" + slotId + "'");
			} else {
				Ad ad = create.apply(slotId);
				AD_SLOTS.put(ad, slotId);
				listener.onAdLoaded(ad);
			}
		});
	}
}
