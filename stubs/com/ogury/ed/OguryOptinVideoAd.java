// Stands in for the Ogury SDK: an opt-in (rewarded) video.
package com.ogury.ed;

import android.content.Context;

public class OguryOptinVideoAd extends FullScreenAd {
	private OguryOptinVideoAdListener listener;

	public OguryOptinVideoAd(Context context, String adUnitId) {
		super(adUnitId);
	}

	public void setListener(OguryOptinVideoAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		load(listener);
	}

	public void show() {
		// Fixed reward here; the real one comes from the ad unit.
		show(listener, () -> listener.onAdRewarded(new OguryReward("coins", "1")));
	}
}
