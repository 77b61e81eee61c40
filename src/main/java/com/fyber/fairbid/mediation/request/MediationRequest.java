/*
 * Holds one ad request's state: the ad type and placement id it was built with, a random request
 * id, and flags and banner settings that callers set afterwards. The copy constructor carries over
 * most settings, but the copy gets a new request id, its own impression-stored future, cancelled
 * false and no executor. Listeners on the impression-stored future are tied to
 * setImpressionStoreUpdated. No field access is synchronized.
 */
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * One request for a placement's ad.
 */
public class MediationRequest {

	private final Constants.AdType adType;
	private final int placementId;
	/**
	 * A new random UUID for each instance, copies included, so a copy counts as a distinct
	 * request.
	 */
	private final String requestId = UUID.randomUUID().toString();
	/**
	 * Each request, copies included, has its own future, so a listener added to the original does
	 * not hear the copy's update.
	 */
	private final SettableFuture<Boolean> impressionStoreUpdated = SettableFuture.create();
	private boolean refresh;
	private boolean cancelled;
	private boolean testSuiteRequest;
	private String mediationSessionId;
	private boolean fastFirstRequest;
	private boolean autoRequest;
	private InternalBannerOptions internalBannerOptions;
	private int bannerRefreshInterval;
	/**
	 * Boxed, so it is null until a limit is set.
	 */
	private Integer bannerRefreshLimit;
	/** The ad unit the test suite's request names; -1 when none is named. */
	private int adUnitId = -1;
	/** The executor the test suite's banner request is given (its UI thread); nothing reads it yet. */
	private java.util.concurrent.ExecutorService executorService;

	public MediationRequest(Constants.AdType adType, int placementId) {
		this.adType = adType;
		this.placementId = placementId;
	}

	/**
	 * Fields left out of the copy are cancelled, executorService, requestId and
	 * impressionStoreUpdated.
	 */
	public MediationRequest(MediationRequest other) {
		this(other.adType, other.placementId);
		refresh = other.refresh;
		testSuiteRequest = other.testSuiteRequest;
		internalBannerOptions = other.internalBannerOptions;
		bannerRefreshInterval = other.bannerRefreshInterval;
		bannerRefreshLimit = other.bannerRefreshLimit;
		adUnitId = other.adUnitId;
		mediationSessionId = other.mediationSessionId;
		fastFirstRequest = other.fastFirstRequest;
		autoRequest = other.autoRequest;
	}

	public Constants.AdType getAdType() {
		return adType;
	}

	public int getPlacementId() {
		return placementId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getMediationSessionId() {
		return mediationSessionId;
	}

	public boolean isFastFirstRequest() {
		return fastFirstRequest;
	}

	public void setFastFirstRequest(boolean fastFirstRequest) {
		this.fastFirstRequest = fastFirstRequest;
	}

	public boolean isAutoRequest() {
		return autoRequest;
	}

	public Integer getBannerRefreshLimit() {
		return bannerRefreshLimit;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isTestSuiteRequest() {
		return testSuiteRequest;
	}

	public void setTestSuiteRequest(boolean testSuiteRequest) {
		this.testSuiteRequest = testSuiteRequest;
	}

	public InternalBannerOptions getInternalBannerOptions() {
		return internalBannerOptions;
	}

	public void setInternalBannerOptions(InternalBannerOptions internalBannerOptions) {
		this.internalBannerOptions = internalBannerOptions;
	}

	/** Seconds between a banner's refreshes; 0 for none. */
	public int getBannerRefreshInterval() {
		return bannerRefreshInterval;
	}

	public void setBannerRefreshInterval(int bannerRefreshInterval) {
		this.bannerRefreshInterval = bannerRefreshInterval;
	}

	/** Completes when the shown impression has been stored. */
	public void setImpressionStoreUpdated(boolean updated) {
		// Sets the future that listeners added through addImpressionStoreUpdatedListener wait on.
		impressionStoreUpdated.set(updated);
	}

	/**
	 * Each listener is given the executor it runs on.
	 */
	public void addImpressionStoreUpdatedListener(SettableFuture.Listener<Boolean> listener, Executor executor) {
		impressionStoreUpdated.addListener(listener, executor);
	}

	/** A request of the test suite's screens. */
	public void setTestSuiteRequest() {
		// Same as setTestSuiteRequest(true).
		setTestSuiteRequest(true);
	}

	public void setMediationSessionId(String mediationSessionId) {
		this.mediationSessionId = mediationSessionId;
	}

	public void setBannerRefreshLimit(Integer bannerRefreshLimit) {
		this.bannerRefreshLimit = bannerRefreshLimit;
	}

	public int getAdUnitId() {
		return adUnitId;
	}

	/**
	 * Setting -1 returns the request to "no ad unit named"; the copy constructor carries the value
	 * over.
	 */
	public void setAdUnitId(int adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * The copy constructor does not carry this over.
	 */
	public void setExecutorService(java.util.concurrent.ExecutorService executorService) {
		this.executorService = executorService;
	}
}
