/*
 * Callbacks the app registers through Banner.setBannerListener to follow a banner placement's
 * requests, loads, shows, clicks and errors.
 */
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * The app's listener for banner placements.
 */
public interface BannerListener {
	void onError(String placementId, BannerError error);

	void onLoad(String placementId);

	void onShow(String placementId, ImpressionData impressionData);

	void onClick(String placementId);

	void onRequestStart(String placementId);
}
