package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions;

/**
 * How the app wants a banner placement shown: its size, where it goes and how it refreshes.
 */
public class BannerOptions {

	public enum RefreshMode {
		AUTO, MANUAL
	}

	/**
	 * The setters only fill these options; BannerView reads them from the request.
	 */
	private final InternalBannerOptions internalOptions = new InternalBannerOptions();

	public BannerOptions placeInContainer(ViewGroup container) {
		internalOptions.setContainer(container);
		return this;
	}

	/**
	 * MANUAL never refreshes on a timer; AUTO refreshes on the placement's interval when it is
	 * above zero.
	 */
	public BannerOptions setRefreshMode(RefreshMode refreshMode) {
		internalOptions.setRefreshMode(refreshMode);
		return this;
	}

	public BannerOptions withSize(BannerSize bannerSize) {
		internalOptions.setBannerSize(bannerSize);
		return this;
	}

	/** Whether the banner may take the width of its container. */
	public BannerOptions setAdaptive(boolean adaptive) {
		internalOptions.setAdaptive(adaptive);
		return this;
	}

	public InternalBannerOptions getInternalOptions() {
		return internalOptions;
	}
}
