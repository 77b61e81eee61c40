// Stand-in for the AppLovin SDK's banner view: loads its zone through the ad service (or renders an ad
// handed in) and shows the ad in itself; once on screen it reports the ad displayed, and a click 500 ms later.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
	private final AppLovinSdk sdk;
	private final AppLovinAdSize size;
	private final String zoneId;
	private AppLovinAdLoadListener loadListener;
	private AppLovinAdClickListener clickListener;
	private AppLovinAdDisplayListener displayListener;
	private AppLovinAd ad;

	public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Activity activity) {
		super(activity);
		this.sdk = sdk;
		this.size = size;
		this.zoneId = zoneId;
	}

	public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
		super(context);
		this.sdk = sdk;
		this.size = size;
		this.zoneId = null;
	}

	public AppLovinAdSize getSize() {
		return size;
	}

	public void setAdLoadListener(AppLovinAdLoadListener listener) {
		loadListener = listener;
	}

	public void setAdClickListener(AppLovinAdClickListener listener) {
		clickListener = listener;
	}

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	public void loadNextAd() {
		sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd loaded) {
				ad = loaded;
				removeAllViews();
				// Shows a blank view in place of the ad's creative, unlike AppLovin, which renders
				// the ad itself.
				addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				loadListener.adReceived(loaded);
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				loadListener.failedToReceiveAd(errorCode);
			}
		});
	}

	public void renderAd(AppLovinAd loaded) {
		ad = loaded;
		removeAllViews();
		addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		ad = null;
		removeAllViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppLovinAd shown = ad;
		if (shown != null) {
			if (displayListener != null) displayListener.adDisplayed(shown);
			// Reports a click 500 ms after attach with no tap, unlike AppLovin, where clicks come
			// only from the user.
			postDelayed(() -> clickListener.adClicked(shown), 500);
		}
	}
}
