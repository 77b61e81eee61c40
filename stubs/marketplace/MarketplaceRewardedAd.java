// Stands in for the marketplace ad SDK: a loaded rewarded ad, shown once.
package marketplace;

import android.app.Activity;
import android.os.Handler;

public class MarketplaceRewardedAd extends AdEvent {
	private final Handler handler;
	private boolean available = true;

	MarketplaceRewardedAd(Handler handler) {
		this.handler = handler;
	}

	public boolean isAvailable() {
		return available;
	}

	public void show(Activity activity, RewardedAdEventListener listener) {
		available = false;
		handler.post(listener::onImpression);
		handler.postDelayed(listener::onClick, 500);
		handler.postDelayed(() -> {
			listener.onReward();
			listener.onClose();
		}, 1000);
	}
}
