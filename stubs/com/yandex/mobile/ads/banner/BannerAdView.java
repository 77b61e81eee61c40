// Stand-in for the Yandex Mobile Ads SDK's banner view: loads any named ad unit at once (on the main
// thread); once on screen it reports its impression.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.YandexAds;

public class BannerAdView extends FrameLayout {
	private String adUnitId;
	private BannerAdSize adSize;
	private BannerAdEventListener listener;
	private boolean loaded;

	public BannerAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(BannerAdSize adSize) {
		this.adSize = adSize;
	}

	public void setBannerAdEventListener(BannerAdEventListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Request and size are ignored here; the real view sends them.
		YandexAds.HANDLER.post(() -> {
			if (listener == null) return;
			AdRequestError error = YandexAds.loadError(adUnitId);
			loaded = error == null;
			if (loaded) listener.onAdLoaded();
			else listener.onAdFailedToLoad(error);
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (loaded && listener != null) listener.onImpression(new ImpressionData(""));
	}

	public void destroy() {
		listener = null;
		loaded = false;
	}
}
