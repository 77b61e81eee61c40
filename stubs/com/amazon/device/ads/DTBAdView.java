// Stands in for the Amazon Publisher Services (DTB) SDK: a banner view fetched from a bid.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Loads any bid at once (a plain coloured view); once on screen it fires its impression and is clicked after 500 ms. */
public class DTBAdView extends FrameLayout {
	private final DTBAdBannerListener listener;

	public DTBAdView(Context context, DTBAdBannerListener listener) {
		super(context);
		this.listener = listener;
		setBackgroundColor(Color.rgb(0xff, 0x99, 0x00));
	}

	public void fetchAd(String bidInfo) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (bidInfo == null || bidInfo.isEmpty()) {
				listener.onAdFailed(this);
			} else {
				listener.onAdLoaded(this);
			}
		});
	}

	/**
	 * Clicks itself here; real views wait for a user.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		listener.onImpressionFired(this);
		postDelayed(() -> listener.onAdClicked(this), 500);
	}
}
