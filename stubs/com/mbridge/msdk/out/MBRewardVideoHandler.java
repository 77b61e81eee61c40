// Stands in for the Mintegral SDK: a rewarded video unit.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends FullScreenUnit {
	private RewardVideoListener listener;

	public MBRewardVideoHandler(Context context, String placementId, String unitId) {
		super(unitId);
	}

	public void setRewardVideoListener(RewardVideoListener listener) {
		this.listener = listener;
	}

	public void load() {
		load(() -> listener.onVideoLoadSuccess(unitId), error -> listener.onVideoLoadFail(unitId, error));
	}

	public void show() {
		// Completes and closes after 1 s here, while Mintegral's video plays its full length.
		if (!play(() -> listener.onAdShow(unitId), () -> listener.onVideoAdClicked(unitId), () -> {
			listener.onVideoComplete(unitId);
			listener.onAdClose(unitId, true);
		})) {
			handler.post(() -> listener.onShowFail(unitId, "Not ready"));
		}
	}
}
