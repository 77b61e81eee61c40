// Stands in for the Amazon Publisher Services (DTB) SDK: a full-screen ad's callbacks.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdInterstitialListener {
	void onAdLoaded(View view);

	void onAdFailed(View view);

	void onAdOpen(View view);

	void onAdClicked(View view);

	void onAdClosed(View view);

	void onVideoCompleted(View view);
}
