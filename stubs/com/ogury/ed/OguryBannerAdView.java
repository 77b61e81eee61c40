// Stands in for the Ogury SDK: a banner view.
package com.ogury.ed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ogury.core.OguryError;

/** Loads its ad unit at once (a plain coloured view; an empty ad unit has no ad); once on screen it is displayed and clicked after 500 ms. */
public class OguryBannerAdView extends FrameLayout {
	private String adUnitId = "";
	private OguryBannerAdSize adSize = OguryBannerAdSize.SMALL_BANNER_320x50;
	private OguryBannerAdListener listener;

	public OguryBannerAdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x6a, 0x1b, 0x9a));
	}

	public void setAdUnit(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(OguryBannerAdSize adSize) {
		this.adSize = adSize;
	}

	public OguryBannerAdSize getAdSize() {
		return adSize;
	}

	public void setListener(OguryBannerAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adUnitId.isEmpty()) {
				listener.onAdError(new OguryError(OguryError.AD_NOT_AVAILABLE, "No ad available"));
			} else {
				listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		listener.onAdDisplayed();
		// A simulated click; the Ogury SDK reports clicks only when the user taps.
		postDelayed(listener::onAdClicked, 500);
	}
}
