// Stand-in for the Pangle SDK's native ad: its assets are the slot's name, an "Open" button and two plain views; once the
// registered view is on screen it reports the ad shown, and a click 500 ms later.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PAGSlots;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.List;

public class PAGNativeAd implements PangleAd {
	private final PAGNativeAdData data;

	private PAGNativeAd(String slotId) {
		data = new PAGNativeAdData(slotId, new View(PAGSdk.getContext()), new View(PAGSdk.getContext()));
	}

	public static void loadAd(String slotId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
		PAGSlots.load(slotId, listener, PAGNativeAd::new);
	}

	public PAGNativeAdData getNativeAdData() {
		return data;
	}

	public void registerViewForInteraction(ViewGroup container, List<View> clickableViews, List<View> creativeViews,
			View dislikeView, PAGNativeAdInteractionListener listener) {
		Runnable shown = () -> {
			listener.onAdShowed();
			container.postDelayed(listener::onAdClicked, 500);
		};
		if (container.isAttachedToWindow()) {
			shown.run();
			return;
		}
		container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
				container.removeOnAttachStateChangeListener(this);
				shown.run();
			}

			@Override
			public void onViewDetachedFromWindow(View view) {
			}
		});
	}
}
