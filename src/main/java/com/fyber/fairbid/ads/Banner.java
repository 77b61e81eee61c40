/*
 * Static entry points for banner placements. Each call forwards to the banner controller of the
 * MediationManager that FairBid.start registers in ServiceLocator. Until that manager exists, each
 * call logs an error and does nothing. setBannerListener is the exception: it stores the listener
 * in the shared listener holder, so it works before start. Placement ids are parsed with
 * Integer.parseInt, so a non-numeric id throws NumberFormatException.
 */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.mediation.MediationManager;

/**
 * The app's banner placements.
 */
public final class Banner {

	private Banner() {
	}

	private static MediationManager manager() {
		MediationManager manager = ServiceLocator.INSTANCE.getMediationManager();
		if (manager == null) {
			Logger.error("FairBid - the SDK is not started yet");
		}
		return manager;
	}

	public static void setBannerListener(BannerListener listener) {
		ServiceLocator.INSTANCE.getListenerHolder().getBannerListener().set(listener);
	}

	public static void show(String placementId, BannerOptions options, Activity activity) {
		MediationManager manager = manager();
		if (manager != null) {
			// The activity is recorded in the shared context reference before the controller shows
			// the banner in it.
			ServiceLocator.INSTANCE.getContextReference().setActivity(activity);
			manager.getBannerController().showBannerWithOptions(options, activity, Integer.parseInt(placementId));
		}
	}

	public static void triggerManualRefresh(String placementId) {
		MediationManager manager = manager();
		if (manager != null) {
			manager.getBannerController().triggerManualRefresh(Integer.parseInt(placementId));
		}
	}

	public static void hide(String placementId) {
		MediationManager manager = manager();
		if (manager != null) {
			manager.getBannerController().hideBanner(Integer.parseInt(placementId));
		}
	}

	public static void destroy(String placementId) {
		MediationManager manager = manager();
		if (manager != null) {
			manager.getBannerController().destroyBanner(Integer.parseInt(placementId));
		}
	}
}
