// Stand-in for the AppLovin SDK's banner sizes (dp).
package com.applovin.sdk;

/**
 * Only three sizes; the real class also has MREC (300x250).
 */
public class AppLovinAdSize {
	public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);
	public static final AppLovinAdSize LEADER = new AppLovinAdSize(728, 90);
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1, -1);

	private final int width;
	private final int height;

	private AppLovinAdSize(int width, int height) {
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
