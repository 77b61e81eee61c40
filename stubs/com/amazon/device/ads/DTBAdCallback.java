// Stands in for the Amazon Publisher Services (DTB) SDK: a bid request's callback.
package com.amazon.device.ads;

public interface DTBAdCallback {
	void onFailure(AdError error);

	void onSuccess(DTBAdResponse response);
}
