package com.fyber.fairbid.ads;

/**
 * Tells the app whether the SDK started.
 */
public interface FairBidListener {
	void mediationStarted();

	void mediationFailedToStart(String errorMessage, int errorCode);
}
