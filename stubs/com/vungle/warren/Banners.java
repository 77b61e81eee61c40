// Stand-in for the Vungle SDK's banners: loads any named placement once initialized (on the main
// thread) and hands a loaded placement's banner view out once.
package com.vungle.warren;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Banners {
	private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

	private Banners() {
	}

	public static void loadBanner(String placementId, String markup, BannerAdConfig config, LoadAdCallback callback) {
		Vungle.load(placementId, callback, loaded);
	}

	public static VungleBanner getBanner(String placementId, String markup, BannerAdConfig config, PlayAdCallback callback) {
		return loaded.remove(placementId) ? new VungleBanner(Vungle.appContext, placementId, callback) : null;
	}
}
