// Stand-in for the Pangle SDK's banner: its view, of the requested size, reports the banner shown once on screen and a click
// 500 ms later.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGSlots;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd implements PangleAd {
	private final FrameLayout bannerView;
	private PAGBannerAdInteractionListener listener;

	private PAGBannerAd(Context context, PAGBannerSize size) {
		bannerView = new FrameLayout(context) {
			@Override
			protected void onAttachedToWindow() {
				super.onAttachedToWindow();
				// Each attach to a window reports the banner shown and, 500 ms later, a click with
				// no tap; the real banner reports clicks only from user taps.
				PAGBannerAdInteractionListener shown = listener;
				if (shown != null) {
					shown.onAdShowed();
					postDelayed(shown::onAdClicked, 500);
				}
			}
		};
		float density = context.getResources().getDisplayMetrics().density;
		bannerView.setLayoutParams(new FrameLayout.LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
		bannerView.addView(new View(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
		PAGSlots.load(slotId, listener, id -> new PAGBannerAd(PAGSdk.getContext(), request.getSize()));
	}

	public View getBannerView() {
		return bannerView;
	}

	public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		bannerView.removeAllViews();
	}
}
