// Stand-in for the Vungle SDK's native ad listener.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface NativeAdListener {
	void creativeId(String id);

	void onNativeAdLoaded(NativeAd nativeAd);

	void onAdLoadError(String placementId, VungleException exception);

	void onAdPlayError(String placementId, VungleException exception);

	void onAdClick(String placementId);

	void onAdLeftApplication(String placementId);

	void onAdImpression(String placementId);
}
