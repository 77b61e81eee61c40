package com.fyber.fairbid.ads;

/**
 * The events of a full-screen placement, as the app's listeners get them.
 */
public interface FullscreenAdListener {
	/**
	 * onShow and onShowFailure carry impression data; the other events only the placement id.
	 */
	void onShow(String placementId, ImpressionData impressionData);

	void onClick(String placementId);

	void onHide(String placementId);

	void onShowFailure(String placementId, ImpressionData impressionData);

	void onAvailable(String placementId);

	void onUnavailable(String placementId);

	void onRequestStart(String placementId);
}
