// Stand-in for the Chartboost SDK's rewarded callback.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.RewardEvent;

public interface RewardedCallback extends DismissibleAdCallback {
	void onRewardEarned(RewardEvent event);
}
