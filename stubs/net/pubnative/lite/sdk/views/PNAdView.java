// Stands in for the HyBid (Verve) SDK: the base of its ad views and their callbacks.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.FrameLayout;

public class PNAdView extends FrameLayout {
	public PNAdView(Context context) {
		super(context);
	}

	public interface Listener {
		void onAdLoaded();

		void onAdLoadFailed(Throwable error);

		void onAdImpression();

		void onAdClick();
	}
}
