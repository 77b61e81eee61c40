// Stand-in for the AppLovin SDK's ad service: a load by size or for any named zone fills at once (on the
// main thread); an unnamed zone has no fill (code 204).
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
	private static final int NO_FILL = 204;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
		// Always fills here, unlike AppLovin.
		handler.post(() -> listener.adReceived(new AppLovinAd(null)));
	}

	public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
		handler.post(() -> {
			if (zoneId == null || zoneId.isEmpty()) {
				listener.failedToReceiveAd(NO_FILL);
			} else {
				listener.adReceived(new AppLovinAd(zoneId));
			}
		});
	}
}
