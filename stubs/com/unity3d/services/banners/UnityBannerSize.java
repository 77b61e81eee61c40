// Stand-in for the Unity Ads SDK's banner size (dp).
package com.unity3d.services.banners;

public class UnityBannerSize {

	public static final UnityBannerSize standard = new UnityBannerSize(320, 50);
	public static final UnityBannerSize leaderboard = new UnityBannerSize(728, 90);

	private final int width;
	private final int height;

	public UnityBannerSize(int width, int height) {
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
