// Stand-in for the IronSource SDK's demand-only and LevelPlay API: loads at once any named instance (or
// LevelPlay's one ad of a type) once initialized, and plays a shown ad on the main thread: opened, clicked
// after 500 ms, rewarded (rewarded videos) and closed after 1 s.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills any named instance at once on the main thread once an app key is set, with no network
 * request, and reports a click and, for rewarded ads, a reward on timers, where IronSource's SDK
 * reports them only from the user and the ad.
 */
public final class IronSource {

	public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
	private static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();
	private static final java.util.Map<String, ISDemandOnlyBannerLayout> banners = new ConcurrentHashMap<>();
	private static volatile String appKey;
	private static volatile ISDemandOnlyInterstitialListener interstitialListener;
	private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;

	private IronSource() {
	}

	/**
	 * Keeps only the app key and ignores the context and ad units that IronSource's init sets up.
	 */
	public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
		IronSource.appKey = appKey;
	}

	public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	/** The error of a load, or null when the instance fills. */
	private static IronSourceError loadError(String instanceId) {
		// Fails only on a blank app key or instance id, while IronSource's loads can also miss
		// fill from its networks.
		if (appKey == null || appKey.isEmpty()) {
			return new IronSourceError(508, "Init failed: no app key");
		}
		if (instanceId == null || instanceId.isEmpty()) {
			return new IronSourceError(509, "No ads to show for instance '" + instanceId + "'");
		}
		return null;
	}

	public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
		handler.post(() -> {
			IronSourceError error = loadError(instanceId);
			if (error == null) {
				readyInterstitials.add(instanceId);
				interstitialListener.onInterstitialAdReady(instanceId);
			} else {
				interstitialListener.onInterstitialAdLoadFailed(instanceId, error);
			}
		});
	}

	public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
		handler.post(() -> {
			IronSourceError error = loadError(instanceId);
			if (error == null) {
				readyRewardedVideos.add(instanceId);
				rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
			} else {
				rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, error);
			}
		});
	}

	public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
		return new ISDemandOnlyBannerLayout(activity, size);
	}

	public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
		handler.post(() -> {
			IronSourceError error = loadError(instanceId);
			if (error == null) {
				layout.fill(instanceId);
				banners.put(instanceId, layout);
				layout.getBannerDemandOnlyListener().onBannerAdLoaded(instanceId);
			} else {
				layout.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId, error);
			}
		});
	}

	/** Takes the instance's banner off the screen. */
	public static void destroyISDemandOnlyBanner(String instanceId) {
		ISDemandOnlyBannerLayout layout = banners.remove(instanceId);
		if (layout != null) layout.destroy();
		if (layout != null && layout.getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) layout.getParent()).removeView(layout);
		}
	}

	public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
		return readyInterstitials.contains(instanceId);
	}

	public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
		return readyRewardedVideos.contains(instanceId);
	}

	public static void showISDemandOnlyInterstitial(String instanceId) {
		handler.post(() -> {
			ISDemandOnlyInterstitialListener listener = interstitialListener;
			if (!readyInterstitials.remove(instanceId)) {
				listener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
				return;
			}
			listener.onInterstitialAdOpened(instanceId);
			handler.postDelayed(() -> listener.onInterstitialAdClicked(instanceId), 500);
			handler.postDelayed(() -> listener.onInterstitialAdClosed(instanceId), 1000);
		});
	}

	public static void showISDemandOnlyRewardedVideo(String instanceId) {
		handler.post(() -> {
			ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
			if (!readyRewardedVideos.remove(instanceId)) {
				listener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
				return;
			}
			listener.onRewardedVideoAdOpened(instanceId);
			handler.postDelayed(() -> listener.onRewardedVideoAdClicked(instanceId), 500);
			handler.postDelayed(() -> {
				listener.onRewardedVideoAdRewarded(instanceId);
				listener.onRewardedVideoAdClosed(instanceId);
			}, 1000);
		});
	}

	// LevelPlay: one ad of each type at a time, the ad network "ironsource".
	private static volatile LevelPlayInterstitialListener levelPlayInterstitialListener;
	private static volatile LevelPlayRewardedVideoManualListener levelPlayRewardedListener;
	private static volatile AdInfo levelPlayInterstitial;
	private static volatile AdInfo levelPlayRewarded;
	private static int levelPlayAuctions;

	private static AdInfo levelPlayAd(String type) {
		return new AdInfo(type, "ironsource", type + "-" + (++levelPlayAuctions));
	}

	public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
		levelPlayInterstitialListener = listener;
	}

	public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
		levelPlayRewardedListener = listener;
	}

	/**
	 * Never called back here, while IronSource's SDK reports each impression's data to its
	 * listeners.
	 */
	public static void addImpressionDataListener(ImpressionDataListener listener) {
	}

	public static void removeImpressionDataListener(ImpressionDataListener listener) {
	}

	public static void loadInterstitial() {
		handler.post(() -> {
			IronSourceError error = loadError("interstitial");
			if (error == null) {
				levelPlayInterstitial = levelPlayAd("interstitial");
				levelPlayInterstitialListener.onAdReady(levelPlayInterstitial);
			} else {
				levelPlayInterstitialListener.onAdLoadFailed(error);
			}
		});
	}

	public static boolean isInterstitialReady() {
		return levelPlayInterstitial != null;
	}

	public static void showInterstitial(Activity activity) {
		handler.post(() -> {
			LevelPlayInterstitialListener listener = levelPlayInterstitialListener;
			AdInfo ad = levelPlayInterstitial;
			levelPlayInterstitial = null;
			if (ad == null) {
				listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
				return;
			}
			listener.onAdOpened(ad);
			listener.onAdShowSucceeded(ad);
			handler.postDelayed(() -> listener.onAdClicked(ad), 500);
			handler.postDelayed(() -> listener.onAdClosed(ad), 1000);
		});
	}

	public static void loadRewardedVideo() {
		handler.post(() -> {
			IronSourceError error = loadError("rewarded");
			if (error == null) {
				levelPlayRewarded = levelPlayAd("rewarded");
				levelPlayRewardedListener.onAdReady(levelPlayRewarded);
			} else {
				levelPlayRewardedListener.onAdLoadFailed(error);
			}
		});
	}

	public static boolean isRewardedVideoAvailable() {
		return levelPlayRewarded != null;
	}

	public static void showRewardedVideo(Activity activity) {
		handler.post(() -> {
			LevelPlayRewardedVideoManualListener listener = levelPlayRewardedListener;
			AdInfo ad = levelPlayRewarded;
			levelPlayRewarded = null;
			if (ad == null) {
				listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
				return;
			}
			listener.onAdOpened(ad);
			handler.postDelayed(() -> listener.onAdClicked(new Placement(), ad), 500);
			handler.postDelayed(() -> {
				listener.onAdRewarded(new Placement(), ad);
				listener.onAdClosed(ad);
			}, 1000);
		});
	}

	/**
	 * Ignores the size, which IronSource's banner takes its dimensions from.
	 */
	public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
		return new IronSourceBannerLayout(activity);
	}

	public static void loadBanner(IronSourceBannerLayout layout) {
		handler.post(() -> {
			IronSourceError error = loadError("banner");
			if (error == null) {
				// Adds no view to the layout, unlike IronSource's load, which puts the banner's ad
				// inside it.
				layout.getLevelPlayBannerListener().onAdLoaded(levelPlayAd("banner"));
			} else {
				layout.getLevelPlayBannerListener().onAdLoadFailed(error);
			}
		});
	}

	public static void destroyBanner(IronSourceBannerLayout layout) {
		layout.destroy();
	}
}
