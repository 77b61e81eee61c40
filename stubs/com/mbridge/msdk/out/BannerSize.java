// Stands in for the Mintegral SDK: a banner's size (type 3: 728x90, type 4: 320x50; else the given dp).
package com.mbridge.msdk.out;

public class BannerSize {
	private final int width;
	private final int height;

	public BannerSize(int type, int width, int height) {
		this.width = type == 3 ? 728 : type == 4 ? 320 : width;
		this.height = type == 3 ? 90 : type == 4 ? 50 : height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
