// Stands in for the HyBid (Verve) SDK: a rewarded ad of a zone.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;

import net.pubnative.lite.sdk.FullScreenZone;

public class HyBidRewardedAd extends FullScreenZone {
	private final Listener listener;

	public HyBidRewardedAd(Context context, String zoneId, Listener listener) {
		super(zoneId);
		this.listener = listener;
	}

	public HyBidRewardedAd(Context context, String placement, String zoneId, Listener listener) {
		this(context, zoneId, listener);
	}

	public void load() {
		load(listener::onRewardedLoaded, listener::onRewardedLoadFailed);
	}

	/**
	 * Shows no ad, unlike HyBid; the callbacks, reward included, just fire on timers.
	 */
	public void show() {
		play(listener::onRewardedOpened, listener::onRewardedClick, () -> {
			listener.onReward();
			listener.onRewardedClosed();
		});
	}

	public interface Listener {
		void onRewardedLoaded();

		void onRewardedLoadFailed(Throwable error);

		void onRewardedOpened();

		void onRewardedClick();

		void onReward();

		void onRewardedClosed();
	}
}
