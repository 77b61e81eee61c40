// Stand-in for the Pangle SDK's native ad interaction listener.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public interface PAGNativeAdInteractionListener {
	void onAdShowed();

	void onAdClicked();

	void onAdDismissed();
}
