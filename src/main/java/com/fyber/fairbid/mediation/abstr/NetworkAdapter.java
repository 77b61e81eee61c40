package com.fyber.fairbid.mediation.abstr;

import android.content.Context;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.offerwall.PlacementShow;

import java.util.EnumSet;

import ad.mediation.FetchTimestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the networks' adapters: starts the network's SDK with its config, fetches instances
 * and keeps each loaded ad until it is shown.
 */
public abstract class NetworkAdapter {

	protected final Context context;
	protected final ActivityProvider activityProvider;
	private final SettableFuture<Boolean> adapterStarted = SettableFuture.create();
	/**
	 * One loaded ad per ad type and instance. A later fetch for the same pair replaces the earlier
	 * ad.
	 */
	private final Map<String, CachedAd> cachedAds = new ConcurrentHashMap<>();
	/**
	 * Set before onInit runs, so it stays true even when start fails.
	 */
	private volatile boolean initialized;

	protected NetworkAdapter(Context context, ActivityProvider activityProvider) {
		this.context = context;
		this.activityProvider = activityProvider;
	}

	/**
	 * Adapter instances to use in place of new ones, by adapter class.
	 */
	public static final Map<Class<?>, NetworkAdapter> INSTANCES = new ConcurrentHashMap<>();

	/**
	 * Empty until start() stores the network's settings.
	 */
	private volatile Map<String, String> configuration = java.util.Collections.emptyMap();

	public abstract Network getNetwork();

	public abstract String getMinimumSupportedVersion();

	public abstract String getMarketingVersion();

	public abstract int getIconResource();

	public abstract boolean areCredentialsAvailable();

	public abstract boolean isOnBoard();

	public abstract List<String> getPermissions();

	public abstract List<String> getActivities();

	public abstract List<String> getCredentialsInfo();

	public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

	public abstract void setGdprConsent(int gdprConsent);

	public abstract void muteAdsOnStart(boolean muted);

	/** Checks the network's SDK is there, before start. */
	protected abstract void onInit();

	/** Starts the network's SDK with getConfiguration(); completes getAdapterStarted() when it has started. */
	protected abstract void onStart();

	/** Loads one instance; the future gets the loaded ad or the failure. */
	protected abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

	public String getCanonicalName() {
		return getNetwork().getCanonicalName();
	}

	/** The network SDK's version; "?" when it cannot be read. */
	public String getMarketingVersionSafely() {
		try {
			String version = getMarketingVersion();
			return version != null ? version : "?";
		} catch (RuntimeException | LinkageError e) {
			return "?";
		}
	}

	public String getMarketingName() {
		return getNetwork().getMarketingName();
	}

	/** The network's settings from the SDK config (app id and the like). */
	public Map<String, String> getConfiguration() {
		return configuration;
	}

	/** Where the network's ads' metadata is read from; null for a network that does not give it. */
	public com.fyber.fairbid.adtransparency.interceptors.MetadataProvider getInterceptor() {
		return null;
	}

	/** A network reports its ads' metadata when it has an interceptor. */
	public boolean isAdTransparencyEnabledFor(Constants.AdType adType) {
		return getInterceptor() != null;
	}

	/** Whether the network can fetch the options' ad type. */
	public boolean isFetchSupported(FetchOptions fetchOptions) {
		return getAllAdTypeCapabilities().contains(fetchOptions.getAdType());
	}

	public SettableFuture<Boolean> getAdapterStarted() {
		return adapterStarted;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void start(Map<String, String> configuration) {
		// Stored before onStart runs, because onStart reads getConfiguration().
		this.configuration = configuration;
		initialized = true;
		try {
			onInit();
			onStart();
		} catch (Exception e) {
			Logger.error("NetworkAdapter - " + getMarketingName() + " failed to start", e);
			adapterStarted.setException(e);
		}
	}

	/**
	 * Fetches an instance, keeping the loaded ad for show.
	 */
	public FetchTimestamp fetch(FetchOptions fetchOptions) {
		FetchTimestamp fetch = new FetchTimestamp(System.currentTimeMillis());
		SettableFuture<FetchResult> result = fetch.getResultFuture();
		// Uses the same check as isFetchSupported. An unsupported type fails at once, without
		// asking the network.
		if (!getAllAdTypeCapabilities().contains(fetchOptions.getAdType())) {
			result.set(new FetchResult(System.currentTimeMillis(), new FetchFailure(RequestFailure.UNSUPPORTED_AD_TYPE, "Ad type not supported")));
			return fetch;
		}
		String key = key(fetchOptions.getAdType(), fetchOptions.getNetworkInstanceId());
		// Runnable::run runs the listener on whichever thread completes the network's future.
		performNetworkFetch(fetchOptions).addListener((fetchResult, error) -> {
			if (fetchResult != null && fetchResult.isSuccess()) {
				// The ad is stored before the result is set, so a caller that sees success can
				// find it with isReady and show.
				cachedAds.put(key, fetchResult.getCachedAd());
				result.set(new FetchResult(System.currentTimeMillis(), null));
			} else {
				// A missing result becomes FetchFailure.UNKNOWN. The error passed to the listener
				// is not recorded.
				result.set(new FetchResult(System.currentTimeMillis(), fetchResult != null ? fetchResult.getFetchFailure() : FetchFailure.UNKNOWN));
			}
		}, Runnable::run);
		return fetch;
	}

	/** The start future that the auction waits on before it asks a programmatic network for its bid. */
	public SettableFuture<Boolean> getTimeoutConstrainedAdapterStartedFuture() {
		// This is the same future as getAdapterStarted().
		return adapterStarted;
	}

	/** The network's test mode (its label, and whether it is on); null when it has none. */
	public android.util.Pair<String, Boolean> getTestModeInfo() {
		return null;
	}

	/** Whether the network has a test mode the test suite can show. */
	public boolean hasTestMode() {
		return getTestModeInfo() != null;
	}

	/** The instance a programmatic load uses in test mode; null keeps the configured one. */
	public String provideTestModePmnInstanceId(Constants.AdType adType, String instanceId) {
		return null;
	}

	public boolean isReady(Constants.AdType adType, String instanceId) {
		CachedAd cachedAd = cachedAds.get(key(adType, instanceId));
		return cachedAd != null && cachedAd.isAvailable();
	}

	/**
	 * Shows the loaded ad of the instance once; without one the display reports NOT_READY.
	 */
	public AdDisplay show(Constants.AdType adType, String instanceId, PlacementShow placementShow) {
		// Removing the ad means each loaded ad shows at most once. A second show for the same
		// instance reports NOT_READY. isAvailable is not checked here.
		CachedAd cachedAd = cachedAds.remove(key(adType, instanceId));
		if (cachedAd == null) {
			AdDisplay adDisplay = AdDisplay.newBuilder().build();
			adDisplay.getDisplayEventStream().sendEvent(DisplayResult.NOT_READY);
			return adDisplay;
		}
		return cachedAd.show();
	}

	private static String key(Constants.AdType adType, String instanceId) {
		// The key is the ad type's string form, a colon, then the instance id. A null id becomes
		// the text "null".
		return adType + ":" + instanceId;
	}
}
