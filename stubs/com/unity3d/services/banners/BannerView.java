// Stand-in for the Unity Ads SDK's banner view: a load fills at once (on the main thread) and the
// banner reports itself shown.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAdsLoadOptions;

public class BannerView extends FrameLayout {

	public interface IListener {
		void onBannerLoaded(BannerView view);

		void onBannerShown(BannerView view);

		void onBannerClick(BannerView view);

		void onBannerFailedToLoad(BannerView view, BannerErrorInfo info);

		void onBannerLeftApplication(BannerView view);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private IListener listener;

	public BannerView(Activity activity, String placementId, UnityBannerSize size) {
		super(activity);
		this.placementId = placementId;
	}

	public IListener getListener() {
		return listener;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	public void load(UnityAdsLoadOptions options) {
		handler.post(() -> {
			if (placementId == null || placementId.isEmpty()) {
				listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill", BannerErrorCode.NO_FILL));
			} else {
				listener.onBannerLoaded(this);
				listener.onBannerShown(this);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
