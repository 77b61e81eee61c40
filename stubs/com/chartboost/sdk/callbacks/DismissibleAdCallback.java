// Stand-in for the Chartboost SDK's callback of full-screen ads.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;

public interface DismissibleAdCallback extends AdCallback {
	void onAdDismiss(DismissEvent event);
}
