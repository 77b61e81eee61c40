// Stand-in for the Pangle SDK's banner: a loaded banner's view reports the banner showed once on screen.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGSlots;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd implements PangleAd {
	private final View bannerView;
	private PAGBannerAdInteractionListener listener;

	private PAGBannerAd() {
		bannerView = new FrameLayout(PAGSdk.getContext()) {
			@Override
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				if (listener != null) listener.onAdShowed();
			}
		};
	}

	public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
		PAGSlots.load(slotId, listener, id -> new PAGBannerAd());
	}

	public View getBannerView() {
		return bannerView;
	}

	public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
