package com.fyber.fairbid.ads.banner.internal;

import android.view.Gravity;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.banner.BannerSize;

/**
 * A banner's options: its size, its container or its vertical position (a Gravity edge) on the
 * activity, and its refresh mode.
 */
public class InternalBannerOptions {

	/**
	 * Defaults: a SMART, non-adaptive banner on the bottom edge with no container, refreshing
	 * automatically.
	 */
	private BannerSize bannerSize = BannerSize.SMART;
	private boolean adaptive;
	private ViewGroup container;
	private int position = Gravity.BOTTOM;
	private BannerOptions.RefreshMode refreshMode = BannerOptions.RefreshMode.AUTO;

	public BannerSize getBannerSize() {
		return bannerSize;
	}

	public void setBannerSize(BannerSize bannerSize) {
		this.bannerSize = bannerSize;
	}

	public boolean isAdaptive() {
		return adaptive;
	}

	public void setAdaptive(boolean adaptive) {
		this.adaptive = adaptive;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public int getPosition() {
		return position;
	}

	public BannerOptions.RefreshMode getRefreshMode() {
		return refreshMode;
	}

	public void setRefreshMode(BannerOptions.RefreshMode refreshMode) {
		this.refreshMode = refreshMode;
	}

	/** The same banner may move to another place on screen when nothing else differs. */
	public boolean equalsExceptPositionOrContainer(InternalBannerOptions other) {
		// Container and position are left out of the comparison; size and refresh mode are
		// compared with ==, so they must be the same instances. A null other throws.
		return bannerSize == other.bannerSize && adaptive == other.adaptive && refreshMode == other.refreshMode;
	}
}
