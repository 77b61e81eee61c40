// Stand-in for the Vungle SDK's banner settings: the banner size.
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
	private final AdConfig.AdSize adSize;

	public BannerAdConfig(AdConfig.AdSize adSize) {
		this.adSize = adSize;
	}

	public AdConfig.AdSize getAdSize() {
		return adSize;
	}
}
