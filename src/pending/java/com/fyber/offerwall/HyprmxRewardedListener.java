package com.fyber.offerwall;

import androidx.annotation.NonNull;

import com.hyprmx.android.sdk.placement.RewardedPlacementListener;

import mediation.HyprmxListenerState;

public final class HyprmxRewardedListener implements RewardedPlacementListener {

	/**
	 * Class loading builds INSTANCE first, then runs the static block, in textual order.
	 */
	@NonNull
	public static final HyprmxRewardedListener INSTANCE = new HyprmxRewardedListener();

	// Touches the shared state so that it is initialized together with this listener
	static {
		HyprmxListenerState state = HyprmxListenerState.INSTANCE;
	}
}
