// Stand-in for the IronSource SDK's demand-only API: loads at once any named instance once initialized,
// and plays a shown ad on the main thread: opened, clicked after 500 ms, rewarded (rewarded videos) and
// closed after 1 s.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
}
