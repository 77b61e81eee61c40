// Stands in for the Meta Audience Network SDK: a rewarded video.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd {
	private RewardedVideoAdListener listener;

	public RewardedVideoAd(Context context, String placementId) {
		super(placementId);
	}

	public void loadAd(RewardedVideoAdListener listener) {
		this.listener = listener;
		load(listener);
	}

	public boolean show() {
		return show(listener, () -> {
		}, () -> {
			listener.onRewardedVideoCompleted();
			listener.onRewardedVideoClosed();
		});
	}
}
