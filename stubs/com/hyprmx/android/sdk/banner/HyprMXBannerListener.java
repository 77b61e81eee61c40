// Stands in for the HyprMX SDK: a banner's callbacks.
package com.hyprmx.android.sdk.banner;

public interface HyprMXBannerListener {
	void onAdLoaded(HyprMXBannerView view);

	void onAdFailedToLoad(HyprMXBannerView view, String error);

	void onAdImpression(HyprMXBannerView view);

	void onAdClicked(HyprMXBannerView view);
}
