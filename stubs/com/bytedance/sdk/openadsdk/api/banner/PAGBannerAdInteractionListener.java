// Stand-in for the Pangle SDK's banner interaction listener.
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdInteractionListener {
	void onAdShowed();

	void onAdClicked();

	void onAdDismissed();
}
