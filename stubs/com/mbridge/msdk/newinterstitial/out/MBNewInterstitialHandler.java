// Stands in for the Mintegral SDK: an interstitial unit.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.FullScreenUnit;

public class MBNewInterstitialHandler extends FullScreenUnit {
	private NewInterstitialListener listener;

	public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
		super(unitId);
	}

	public void setInterstitialVideoListener(NewInterstitialListener listener) {
		this.listener = listener;
	}

	public void load() {
		load(() -> listener.onResourceLoadSuccess(unitId), error -> listener.onResourceLoadFail(unitId, error));
	}

	public void show() {
		// Clicks and closes on timers here, while Mintegral's interstitial waits for the user.
		if (!play(() -> listener.onAdShow(unitId), () -> listener.onAdClicked(unitId), () -> listener.onAdClose(unitId))) {
			handler.post(() -> listener.onShowFail(unitId, "Not ready"));
		}
	}
}
