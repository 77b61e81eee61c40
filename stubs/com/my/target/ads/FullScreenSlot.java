// Stands in for the myTarget SDK: what its interstitial and rewarded ads share.
package com.my.target.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads its slot at once on the main thread (slot 0 has no ad); a show displays, is clicked after
 * 500 ms and ends after 1 s.
 */
abstract class FullScreenSlot {
	final Handler handler = new Handler(Looper.getMainLooper());
	final int slotId;

	FullScreenSlot(int slotId) {
		this.slotId = slotId;
	}

	void load(Runnable loaded, Runnable noAd) {
		handler.post(slotId == 0 ? noAd : loaded);
	}

	void play(Runnable display, Runnable click, Runnable end) {
		handler.post(display);
		handler.postDelayed(click, 500);
		handler.postDelayed(end, 1000);
	}
}
