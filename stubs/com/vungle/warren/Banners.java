// Stand-in for the Vungle SDK's banners: loads any named placement once initialized; a loaded banner is
// handed out once as a view.
package com.vungle.warren;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Banners {
	private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

	private Banners() {
	}

	public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
		Vungle.load(placementId, callback, loaded);
	}

	public static void loadBanner(String placementId, String markup, BannerAdConfig config, LoadAdCallback callback) {
		Vungle.load(placementId, callback, loaded);
	}

	public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
		return loaded.remove(placementId) ? new VungleBanner(Vungle.appContext, placementId, config.getAdSize(), callback) : null;
	}

	public static VungleBanner getBanner(String placementId, String markup, BannerAdConfig config, PlayAdCallback callback) {
		return getBanner(placementId, config, callback);
	}
}
