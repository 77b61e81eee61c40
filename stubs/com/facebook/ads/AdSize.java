// Stands in for the Meta Audience Network SDK: a banner's size (dp; width -1 fills the width).
package com.facebook.ads;

public enum AdSize {
	BANNER_HEIGHT_50(-1, 50), BANNER_HEIGHT_90(-1, 90);

	private final int width;
	private final int height;

	AdSize(int width, int height) {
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
