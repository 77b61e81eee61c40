// Stands in for the Ogury SDK: a banner's size (dp).
package com.ogury.ed;

public enum OguryBannerAdSize {
	SMALL_BANNER_320x50(320, 50), MPU_300x250(300, 250);

	private final int width;
	private final int height;

	OguryBannerAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
