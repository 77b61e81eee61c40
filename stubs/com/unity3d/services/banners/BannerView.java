// Stand-in for the Unity Ads SDK's banner view: a plain coloured view that loads at once and reports a tap as a click.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {

	public abstract static class Listener {
		public void onBannerLoaded(BannerView bannerAdView) {
		}

		public void onBannerClick(BannerView bannerAdView) {
		}

		public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
		}

		public void onBannerLeftApplication(BannerView bannerAdView) {
		}
	}

	private final String placementId;
	private Listener listener;

	public BannerView(Activity activity, String placementId, UnityBannerSize size) {
		super(activity);
		this.placementId = placementId;
		setBackgroundColor(Color.rgb(0x2e, 0x6b, 0xc6));
		setOnClickListener(view -> {
			if (listener != null) {
				listener.onBannerClick(this);
			}
		});
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Reports the load on the main thread once the caller's turn is over. */
	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (UnityAds.isInitialized()) {
				listener.onBannerLoaded(this);
			} else {
				listener.onBannerFailedToLoad(this, new BannerErrorInfo("Not initialized", BannerErrorCode.NATIVE_ERROR));
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
