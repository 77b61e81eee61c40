/*
 * Holds either a loaded ad or a fetch failure, each constructor nulling the other field. Callers
 * check isSuccess before reading the ad.
 */
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.FetchFailure;

/**
 * A network fetch's outcome: the loaded ad, or why there is none.
 */
public class DisplayableFetchResult {

	private final CachedAd cachedAd;
	private final FetchFailure fetchFailure;

	public DisplayableFetchResult(CachedAd cachedAd) {
		this.cachedAd = cachedAd;
		this.fetchFailure = null;
	}

	public DisplayableFetchResult(FetchFailure fetchFailure) {
		this.cachedAd = null;
		this.fetchFailure = fetchFailure;
	}

	/**
	 * Success depends only on the ad being non-null. Passing null to the ad constructor gives a
	 * result that is neither successful nor carries a failure.
	 */
	public boolean isSuccess() {
		return cachedAd != null;
	}

	public CachedAd getCachedAd() {
		return cachedAd;
	}

	public FetchFailure getFetchFailure() {
		return fetchFailure;
	}
}
