// Stand-in for the Yandex Mobile Ads SDK's ad serving: any named ad unit fills at once (on the main
// thread); a full screen show reports shown, impression, clicked after 500 ms and dismissed after 1 s.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

public final class YandexAds {
	public static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private YandexAds() {
	}

	/** The error of a load for the ad unit, or null when it fills. */
	public static AdRequestError loadError(String adUnitId) {
		return adUnitId == null || adUnitId.isEmpty() ? new AdRequestError(AdRequestError.NO_FILL, "No fill") : null;
	}
}
