// Stands in for the Ogury SDK: an ad's load and display callbacks.
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryAdListener {
	void onAdLoaded();

	void onAdDisplayed();

	void onAdClicked();

	void onAdClosed();

	void onAdError(OguryError error);
}
