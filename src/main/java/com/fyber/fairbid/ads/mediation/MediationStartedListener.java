package com.fyber.fairbid.ads.mediation;

/**
 * Tells the app which networks started.
 */
public interface MediationStartedListener {
	void onNetworkStarted(MediatedNetwork network);

	void onNetworkFailedToStart(MediatedNetwork network, String errorMessage);
}
