// Stands in for the HyBid (Verve) SDK: an interstitial of a zone.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;

import net.pubnative.lite.sdk.FullScreenZone;

public class HyBidInterstitialAd extends FullScreenZone {
	private final Listener listener;

	public HyBidInterstitialAd(Context context, String zoneId, Listener listener) {
		super(zoneId);
		this.listener = listener;
	}

	public HyBidInterstitialAd(Context context, String placement, String zoneId, Listener listener) {
		this(context, zoneId, listener);
	}

	public void load() {
		load(listener::onInterstitialLoaded, listener::onInterstitialLoadFailed);
	}

	/**
	 * Shows no ad, unlike HyBid; the callbacks just fire on timers, click included.
	 */
	public void show() {
		play(listener::onInterstitialImpression, listener::onInterstitialClick, listener::onInterstitialDismissed);
	}

	public interface Listener {
		void onInterstitialLoaded();

		void onInterstitialLoadFailed(Throwable error);

		void onInterstitialImpression();

		void onInterstitialClick();

		void onInterstitialDismissed();
	}
}
