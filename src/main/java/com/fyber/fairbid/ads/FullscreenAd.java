/*
 * Shared core of Interstitial and Rewarded: each holds one instance fixed to its ad type and
 * forwards its calls here. Every method looks up the MediationManager that FairBid.start
 * registered. While there is none, a method logs an error and does nothing, or answers false or
 * null. Placement ids are parsed with Integer.parseInt, so a non-numeric id throws.
 */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.request.MediationRequest;

/**
 * What Interstitial and Rewarded do for their ad type, once the SDK is started.
 */
final class FullscreenAd {

	/**
	 * Passed with every call so the manager can tell an interstitial placement from a rewarded
	 * one.
	 */
	private final Constants.AdType adType;

	FullscreenAd(Constants.AdType adType) {
		this.adType = adType;
	}

	private MediationManager manager() {
		MediationManager manager = ServiceLocator.INSTANCE.getMediationManager();
		if (manager == null) {
			Logger.error("FairBid - the SDK is not started yet");
		}
		return manager;
	}

	void request(String placementId) {
		MediationManager manager = manager();
		if (manager != null) {
			manager.requestPlacement(new MediationRequest(adType, Integer.parseInt(placementId)));
		}
	}

	boolean isAvailable(String placementId) {
		MediationManager manager = manager();
		return manager != null && manager.isAvailable(adType, Integer.parseInt(placementId));
	}

	void show(String placementId, Activity activity) {
		MediationManager manager = manager();
		if (manager != null) {
			manager.show(adType, Integer.parseInt(placementId), activity);
		}
	}

	ImpressionData getImpressionData(String placementId) {
		MediationManager manager = manager();
		return manager == null ? null : manager.getImpressionData(adType, Integer.parseInt(placementId));
	}

	void notifyLoss(String placementId) {
		MediationManager manager = manager();
		if (manager != null) {
			manager.notifyLoss(adType, Integer.parseInt(placementId));
		}
	}

	/**
	 * This changes auto-requesting for this one placement, through the manager's auto-request
	 * controller.
	 */
	void setAutoRequesting(String placementId, boolean enabled) {
		MediationManager manager = manager();
		if (manager != null) {
			manager.getAutoRequestController().setAutoRequestEnabled(Integer.parseInt(placementId), enabled);
		}
	}
}
