package com.fyber.fairbid.ads;

import mediation.StartOptions;

/** What the offer wall was started with, as its start event and crash reports tell. */
public final class OfferWallStartOptions implements StartOptions {

	private final String appId;
	private final boolean usesVc;

	public OfferWallStartOptions(String appId, boolean usesVc) {
		this.appId = appId;
		this.usesVc = usesVc;
	}

	public String getAppId() {
		return appId;
	}

	/** Whether the app asks for virtual currency (it gave a security token). */
	public boolean getUsesVc() {
		return usesVc;
	}

	@Override
	public boolean isAdvertisingIdDisabled() {
		// The advertising id is never reported as disabled.
		return false;
	}
}
