package com.fyber.fairbid.common.banner;

import android.view.View;

/**
 * A network's banner view as the SDK places and refreshes it.
 */
public interface BannerWrapper {

	/**
	 * Set through setSizeChangeListener; hears the banner's new width and height.
	 */
	interface OnSizeChangeListener {
		void onSizeChange(int width, int height);
	}

	boolean canRefresh();

	boolean destroyBanner(boolean isQuickDestroy);

	int getAdHeight();

	int getAdWidth();

	View getRealBannerView();

	boolean isViewAvailable();

	boolean isUsingFullWidth();

	void setSizeChangeListener(OnSizeChangeListener listener);

	/**
	 * Does nothing unless a wrapper overrides it.
	 */
	default void onBannerAttachedToView() {
	}
}
