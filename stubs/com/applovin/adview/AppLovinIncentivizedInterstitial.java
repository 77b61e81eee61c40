// Stand-in for the AppLovin SDK's rewarded (incentivized) interstitial: preloads its zone through the ad
// service and plays the ad to its end on the main thread (displayed, clicked after 500 ms, watched,
// reward verified and hidden after 1 s).
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String zoneId;
	private final AppLovinSdk sdk;
	private volatile AppLovinAd ad;

	private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
		this.zoneId = zoneId;
		this.sdk = sdk;
	}

	public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
		return new AppLovinIncentivizedInterstitial(null, sdk);
	}

	public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
		return new AppLovinIncentivizedInterstitial(zoneId, sdk);
	}

	public void preload(AppLovinAdLoadListener listener) {
		sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd loaded) {
				ad = loaded;
				listener.adReceived(loaded);
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				listener.failedToReceiveAd(errorCode);
			}
		});
	}

	public boolean isAdReadyToDisplay() {
		return ad != null;
	}

	/**
	 * Ignores the context and fires the listeners on timers: a click no user made, playback ended
	 * fully watched, and the reward always verified with an empty response; the real SDK reports
	 * what the user and its server actually do.
	 */
	public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
			AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
		AppLovinAd shown = ad;
		ad = null;
		handler.post(() -> {
			displayListener.adDisplayed(shown);
			if (playbackListener != null) playbackListener.videoPlaybackBegan(shown);
		});
		handler.postDelayed(() -> clickListener.adClicked(shown), 500);
		handler.postDelayed(() -> {
			if (playbackListener != null) playbackListener.videoPlaybackEnded(shown, 100, true);
			rewardListener.userRewardVerified(shown, Collections.emptyMap());
			displayListener.adHidden(shown);
		}, 1000);
	}
}
