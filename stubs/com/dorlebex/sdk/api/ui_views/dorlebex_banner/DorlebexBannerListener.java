// Stand-in for the Dorlebex SDK's banner listener.
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

public interface DorlebexBannerListener {
	void onBannerReady();

	void onBannerError(String message);

	void onBannerNoOffers();

	void onBannerClose();

	void onBannerViewAdded();
}
