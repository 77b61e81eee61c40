// Stand-in for the Vungle SDK's banner settings: the banner's size.
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
	private final AdSize adSize;

	public BannerAdConfig(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}
}
