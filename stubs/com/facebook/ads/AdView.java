// Stands in for the Meta Audience Network SDK: a banner view.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Loads a named placement at once (a plain coloured view; an empty id gets no fill); once on screen it makes its impression and is clicked after 500 ms. */
public class AdView extends FrameLayout implements Ad {
	private final String placementId;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		setBackgroundColor(Color.rgb(0x18, 0x77, 0xf2));
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void loadAd(AdListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (placementId.isEmpty()) {
				listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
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
		listener.onLoggingImpression(this);
		// Fakes a click; Audience Network reports only clicks by the user.
		postDelayed(() -> listener.onAdClicked(this), 500);
	}
}
