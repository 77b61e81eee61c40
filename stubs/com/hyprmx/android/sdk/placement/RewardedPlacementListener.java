// Stands in for the HyprMX SDK: a rewarded placement's callbacks.
package com.hyprmx.android.sdk.placement;

public interface RewardedPlacementListener extends PlacementListener {
	void onAdRewarded(Placement placement, String rewardName, int rewardValue);
}
