// Stands in for the marketplace ad SDK: a loaded interstitial, shown once.
package marketplace;

import android.app.Activity;
import android.os.Handler;

import ad.events.AdEventListener;

public class MarketplaceInterstitialAd extends AdEvent {
	private final Handler handler;
	private boolean available = true;

	MarketplaceInterstitialAd(Handler handler) {
		this.handler = handler;
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * Shows no ad, unlike the real SDK; callbacks just fire on timers.
	 */
	public void show(Activity activity, AdEventListener listener) {
		available = false;
		handler.post(listener::onImpression);
		handler.postDelayed(listener::onClick, 500);
		handler.postDelayed(listener::onClose, 1000);
	}
}
