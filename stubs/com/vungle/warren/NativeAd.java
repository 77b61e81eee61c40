// Stand-in for the Vungle SDK's native ad: loads any named placement once initialized (its title is the
// placement's name); once its registered layout is rendered on screen it reports an impression, and a
// click 500 ms later.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.vungle.warren.error.VungleException;
import com.vungle.warren.ui.view.MediaView;

import java.util.List;

public class NativeAd {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private NativeAdListener listener;
	private boolean loaded;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void loadAd(AdConfig config, String markup, NativeAdListener listener) {
		this.listener = listener;
		handler.post(() -> {
			if (!Vungle.isInitialized()) {
				listener.onAdLoadError(placementId, new VungleException(VungleException.VUNGLE_NOT_INITIALIZED));
			} else if (placementId == null || placementId.isEmpty()) {
				listener.onAdLoadError(placementId, new VungleException(VungleException.NO_SERVE));
			} else {
				loaded = true;
				listener.onNativeAdLoaded(this);
			}
		});
	}

	/**
	 * The title is the placement id, not a served ad's title.
	 */
	public String getAdTitle() {
		return placementId;
	}

	public String getAdBodyText() {
		return "";
	}

	public String getAdCallToActionText() {
		return "";
	}

	public Double getAdStarRating() {
		return null;
	}

	public String getAdSponsoredText() {
		return "";
	}

	public String getAppIcon() {
		return "";
	}

	public boolean canPlayAd() {
		return loaded;
	}

	public void setAdOptionsRootView(FrameLayout view) {
	}

	/**
	 * Ignores the media, icon and clickable views and fakes a click; the real SDK binds those
	 * views to user taps.
	 */
	public void registerViewForInteraction(NativeAdLayout layout, MediaView mediaView, View iconView, List<View> clickableViews) {
		layout.onRendered(() -> {
			listener.onAdImpression(placementId);
			handler.postDelayed(() -> listener.onAdClick(placementId), 500);
		});
	}

	public void unregisterView() {
	}

	public void destroy() {
		loaded = false;
	}
}
