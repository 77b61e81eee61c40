// Stand-in for the Pangle SDK's native ad assets.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;

public class PAGNativeAdData {
	public enum PAGNativeMediaType { PAGNativeMediaTypeImage, PAGNativeMediaTypeVideo }

	/** An image asset. */
	public static class PAGImageItem {
		private final String imageUrl;

		PAGImageItem(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}

	private final String title;
	private final View mediaView;
	private final View adLogoView;

	PAGNativeAdData(String title, View mediaView, View adLogoView) {
		this.title = title;
		this.mediaView = mediaView;
		this.adLogoView = adLogoView;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * This stub always returns null here, as getIcon does, and getMediaType is always image,
	 * whereas Pangle's SDK reports each loaded ad's own assets.
	 */
	public String getDescription() {
		return null;
	}

	public String getButtonText() {
		return "Open";
	}

	public PAGImageItem getIcon() {
		return null;
	}

	public PAGNativeMediaType getMediaType() {
		return PAGNativeMediaType.PAGNativeMediaTypeImage;
	}

	public View getMediaView() {
		return mediaView;
	}

	public View getAdLogoView() {
		return adLogoView;
	}
}
