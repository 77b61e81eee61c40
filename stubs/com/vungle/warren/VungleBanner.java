// Stand-in for a Vungle banner view of its ad size: once rendered it starts and is viewed, and is clicked after 500 ms.
package com.vungle.warren;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {
	private final String placementId;
	private final AdConfig.AdSize adSize;
	private final PlayAdCallback callback;

	VungleBanner(Context context, String placementId, AdConfig.AdSize adSize, PlayAdCallback callback) {
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
		this.callback = callback;
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density)));
	}

	public AdConfig.AdSize getAdSize() {
		return adSize;
	}

	public void disableLifeCycleManagement(boolean disable) {
	}

	public void setAdVisibility(boolean visible) {
		setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	/**
	 * Adds a blank view and fakes a click 500 ms later; the real banner shows the loaded creative
	 * and waits for taps.
	 */
	public void renderAd() {
		addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		callback.onAdStart(placementId);
		callback.onAdViewed(placementId);
		postDelayed(() -> callback.onAdClick(placementId), 500);
	}

	public void destroyAd() {
		removeAllViews();
		callback.onAdEnd(placementId);
	}
}
