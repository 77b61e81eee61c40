// Stand-in for the Chartboost SDK's rewarded ad: a played ad earns its reward.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.RewardEvent;

public class Rewarded extends Ad {
	private final RewardedCallback callback;

	public Rewarded(String location, RewardedCallback callback) {
		super(location, callback);
		this.callback = callback;
	}

	public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
		this(location, callback);
	}

	@Override
	protected void onPlayed() {
		callback.onRewardEarned(new RewardEvent(this, 1));
	}
}
