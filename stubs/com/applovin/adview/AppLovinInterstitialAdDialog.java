// Stand-in for the AppLovin SDK's interstitial dialog: shows the ad on the main thread (displayed,
// clicked after 500 ms, hidden after 1 s).
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AppLovinAdClickListener clickListener;
	private AppLovinAdDisplayListener displayListener;

	public void setAdClickListener(AppLovinAdClickListener listener) {
		clickListener = listener;
	}

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		displayListener = listener;
	}

	/**
	 * Clicks and hides itself here, without user action.
	 */
	public void showAndRender(AppLovinAd ad) {
		handler.post(() -> displayListener.adDisplayed(ad));
		handler.postDelayed(() -> clickListener.adClicked(ad), 500);
		handler.postDelayed(() -> displayListener.adHidden(ad), 1000);
	}
}
