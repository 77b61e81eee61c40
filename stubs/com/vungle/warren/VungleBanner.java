// Stand-in for the Vungle SDK's banner view: once rendered it reports the ad started and viewed.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {
	private final String placementId;
	private PlayAdCallback callback;

	VungleBanner(Context context, String placementId, PlayAdCallback callback) {
		super(context);
		this.placementId = placementId;
		this.callback = callback;
	}

	public void disableLifeCycleManagement(boolean disable) {
	}

	public void setAdVisibility(boolean visible) {
		setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void renderAd() {
		if (callback != null) {
			callback.onAdStart(placementId);
			callback.onAdViewed(placementId);
		}
	}

	public void destroyAd() {
		callback = null;
		removeAllViews();
	}
}
