// Stands in for the Amazon Publisher Services (DTB) SDK: a bid request for a slot.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Bids at once on the main thread for a named slot: the encoded price point is the part of the slot
 * id after its last '-' (e.g. "slot-p2" bids "p2"); a blank slot id gets no fill.
 */
public class DTBAdRequest {
	private DTBAdSize size;

	public void setSizes(DTBAdSize... sizes) {
		// Only the first size is kept here.
		size = sizes[0];
	}

	public void loadAd(DTBAdCallback callback) {
		String slot = size.getSlotUUID();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (slot.isEmpty()) {
				callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid for the slot"));
			} else {
				callback.onSuccess(new DTBAdResponse(slot.substring(slot.lastIndexOf('-') + 1), "bid:" + slot));
			}
		});
	}
}
