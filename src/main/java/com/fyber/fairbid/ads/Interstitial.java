/*
 * A static facade for interstitial placements. It hands every call except setInterstitialListener
 * to one shared FullscreenAd of type INTERSTITIAL, so calls made before FairBid.start only log an
 * error. The listener goes straight into the ServiceLocator's listener holder, so it can be set
 * before start.
 */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.internal.Constants;

/**
 * The app's interstitial placements.
 */
public final class Interstitial {

	private static final FullscreenAd AD = new FullscreenAd(Constants.AdType.INTERSTITIAL);

	private Interstitial() {
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		com.fyber.fairbid.internal.ServiceLocator.INSTANCE.getListenerHolder().getInterstitialListener().set(listener);
	}

	public static void request(String placementId) {
		AD.request(placementId);
	}

	public static boolean isAvailable(String placementId) {
		return AD.isAvailable(placementId);
	}

	public static void show(String placementId, Activity activity) {
		AD.show(placementId, activity);
	}

	public static ImpressionData getImpressionData(String placementId) {
		return AD.getImpressionData(placementId);
	}

	/** The app drops the placement's fill: it will not be shown. */
	public static void notifyLoss(String placementId, LossNotificationReason reason) {
		AD.notifyLoss(placementId);
	}

	/**
	 * This toggles auto-requesting for this placement only; a non-numeric id throws from
	 * Integer.parseInt.
	 */
	public static void enableAutoRequesting(String placementId) {
		AD.setAutoRequesting(placementId, true);
	}

	public static void disableAutoRequesting(String placementId) {
		AD.setAutoRequesting(placementId, false);
	}
}
