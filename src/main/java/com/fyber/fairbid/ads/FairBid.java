/*
 * A builder that collects an app id, the auto-requesting flag and a start listener. start then
 * builds a MediationManager from them and from the ServiceLocator's shared parts. Banner,
 * FullscreenAd and isStarted find that manager through the locator, so none of them works until
 * start has run.
 */
package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.sdk.R;

/**
 * Starts the SDK for an app id: configureForAppId(appId), the options, then start(activity).
 */
public final class FairBid {

	private final String appId;
	/**
	 * Auto-requesting stays on unless disableAutoRequesting is called before start.
	 */
	private boolean autoRequesting = true;
	private FairBidListener fairBidListener;

	private FairBid(String appId) {
		this.appId = appId;
	}

	public static FairBid configureForAppId(String appId) {
		return new FairBid(appId);
	}

	public FairBid disableAutoRequesting() {
		autoRequesting = false;
		return this;
	}

	public FairBid enableLogs() {
		// Debug logging is a static Logger setting, so it covers the whole SDK.
		Logger.setDebugLogging(true);
		return this;
	}

	public FairBid withFairBidListener(FairBidListener listener) {
		fairBidListener = listener;
		return this;
	}

	public static boolean isStarted() {
		MediationManager manager = ServiceLocator.INSTANCE.getMediationManager();
		return manager != null && manager.isStarted();
	}

	public boolean isAutoRequesting() {
		return autoRequesting;
	}

	public void start(Activity activity) {
		ServiceLocator locator = ServiceLocator.INSTANCE;
		locator.getContextReference().setActivity(activity);
		// A system property of that name overrides the config URL from the string resource.
		String configUrl = System.getProperty(ServiceLocator.CONFIG_URL_PROPERTY, activity.getString(R.string.fairbid_config_url));
		MediationManager manager = new MediationManager(appId, configUrl, locator.getContextReference(), locator.getAdapterPool(),
				locator.getListenerHolder(), locator.getSessionTracker(), locator.getExecutor(), locator.getUiExecutor(), autoRequesting);
		// The manager is registered before its start runs, and each call to start builds and
		// registers a new one.
		locator.setMediationManager(manager);
		manager.start(fairBidListener);
	}
}
