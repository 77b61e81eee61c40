// Stands in for the HyBid (Verve) SDK: a banner view.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.HyBidError;
import net.pubnative.lite.sdk.HyBidErrorCode;
import net.pubnative.lite.sdk.models.AdSize;
import net.pubnative.lite.sdk.models.ImpressionTrackingMethod;

/**
 * Loads a zone's banner or renders given markup at once (a plain coloured view; an empty zone id or
 * markup has no fill); once on screen it makes its impression and is clicked after 500 ms.
 */
public class HyBidAdView extends PNAdView {
	private AdSize adSize = AdSize.SIZE_320x50;
	private Listener listener;

	public HyBidAdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
	}

	public void setMediation(boolean mediation) {
	}

	public void setMediationVendor(String vendor) {
	}

	public void setTrackingMethod(ImpressionTrackingMethod method) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void load(String appToken, String zoneId, Listener listener) {
		deliver(zoneId, listener);
	}

	public void renderAd(String markup, Listener listener) {
		deliver(markup, listener);
	}

	private void deliver(String content, Listener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!HyBid.isInitialized()) {
				listener.onAdLoadFailed(new HyBidError(HyBidErrorCode.NOT_INITIALISED));
			} else if (content == null || content.isEmpty()) {
				listener.onAdLoadFailed(new HyBidError(HyBidErrorCode.NO_FILL));
			} else {
				listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		listener.onAdImpression();
		postDelayed(listener::onAdClick, 500);
	}
}
