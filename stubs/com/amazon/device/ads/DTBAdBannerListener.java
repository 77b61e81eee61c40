// Stands in for the Amazon Publisher Services (DTB) SDK: a banner's callbacks.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdBannerListener {
	void onAdLoaded(View view);

	void onAdFailed(View view);

	void onAdClicked(View view);

	void onImpressionFired(View view);
}
