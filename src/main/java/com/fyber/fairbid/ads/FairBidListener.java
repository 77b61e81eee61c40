package com.fyber.fairbid.ads;

import com.fyber.fairbid.ads.mediation.MediationStartedListener;

/**
 * Tells the app whether the SDK started, and which networks did.
 */
public interface FairBidListener extends MediationStartedListener {
	/**
	 * mediationStarted reports success; mediationFailedToStart carries the message and code.
	 */
	void mediationStarted();

	void mediationFailedToStart(String errorMessage, int errorCode);
}
