// Stands in for the HyprMX SDK: a banner view of a placement.
package com.hyprmx.android.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Loads at once (a plain coloured view; an empty placement name has no ad); once on screen it makes its impression and is clicked after 500 ms. */
public class HyprMXBannerView extends FrameLayout {
	private final String placementName;
	private final HyprMXBannerSize adSize;
	private HyprMXBannerListener listener;

	public HyprMXBannerView(Context context, AttributeSet attrs, String placementName, HyprMXBannerSize adSize) {
		super(context, attrs);
		this.placementName = placementName;
		this.adSize = adSize;
		setBackgroundColor(Color.rgb(0xff, 0x57, 0x22));
	}

	public HyprMXBannerSize getAdSize() {
		return adSize;
	}

	public HyprMXBannerListener getListener() {
		return listener;
	}

	public void setListener(HyprMXBannerListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (placementName.isEmpty()) {
				listener.onAdFailedToLoad(this, "No ad available");
			} else {
				listener.onAdLoaded(this);
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		listener.onAdImpression(this);
		postDelayed(() -> listener.onAdClicked(this), 500);
	}
}
