package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.FullscreenAdListener;

/**
 * The app's listener for rewarded placements; onCompletion tells whether the user earned the reward.
 */
public interface RewardedListener extends FullscreenAdListener {
	/**
	 * userRewarded is false when the user did not earn the reward.
	 */
	void onCompletion(String placementId, boolean userRewarded);
}
