package com.fyber.fairbid.ads.banner.internal;

/**
 * A banner request's size and refresh mode, as its events report them.
 */
public class InternalBannerOptions {
	private Object bannerSize;
	private Object refreshMode;

	public Object getBannerSize() {
		return bannerSize;
	}

	public Object getRefreshMode() {
		return refreshMode;
	}
}
