/*
 * Ad states, each listing the states it may move to next; failed and shown list none.
 */
package com.fyber.offerwall;

import java.util.Arrays;
import java.util.List;

public enum AdState {
	failed,
	shown,
	dirty(shown),
	ready(dirty, shown),
	fetching(failed, ready),
	init(fetching);


	public final List<AdState> supportedStates;

	AdState(AdState... supportedStates) {
		this.supportedStates = Arrays.asList(supportedStates);
	}
}
