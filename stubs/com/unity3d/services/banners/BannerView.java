// Stand-in for the Unity Ads SDK's banner view: a plain coloured view of the size it was made with that loads at once (on the main thread), reports itself shown once on screen, and reports a tap as a click.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;

public class BannerView extends FrameLayout {

	public interface IListener {
		void onBannerLoaded(BannerView bannerAdView);

		void onBannerShown(BannerView bannerAdView);

		void onBannerClick(BannerView bannerAdView);

		void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

		void onBannerLeftApplication(BannerView bannerAdView);
	}

	public abstract static class Listener implements IListener {
		public void onBannerLoaded(BannerView bannerAdView) {
		}

		public void onBannerShown(BannerView bannerAdView) {
		}

		public void onBannerClick(BannerView bannerAdView) {
		}

		public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
		}

		public void onBannerLeftApplication(BannerView bannerAdView) {
		}
	}

	private final String placementId;
	private IListener listener;
	private boolean loaded;

	public BannerView(Activity activity, String placementId, UnityBannerSize size) {
		super(activity);
		this.placementId = placementId;
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new LayoutParams(Math.round(size.getWidth() * density), Math.round(size.getHeight() * density)));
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

	public IListener getListener() {
		return listener;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	/** Reports the load on the main thread once the caller's turn is over; a banner without a placement has no fill. */
	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) {
				return;
			}
			if (!UnityAds.isInitialized()) {
				listener.onBannerFailedToLoad(this, new BannerErrorInfo("Not initialized", BannerErrorCode.NATIVE_ERROR));
			} else if (placementId == null || placementId.isEmpty()) {
				listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill", BannerErrorCode.NO_FILL));
			} else {
				loaded = true;
				listener.onBannerLoaded(this);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (loaded && listener != null) {
			loaded = false;
			listener.onBannerShown(this);
		}
	}

	public void load(UnityAdsLoadOptions options) {
		// Options are ignored in this stub; the real banner sends them with the load.
		load();
	}

	public void destroy() {
		listener = null;
		loaded = false;
	}
}
