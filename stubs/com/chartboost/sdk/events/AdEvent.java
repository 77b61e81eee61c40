// Stand-in for the Chartboost SDK's event base: the ad it is about.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class AdEvent {
	private final Ad ad;

	public AdEvent(Ad ad) {
		this.ad = ad;
	}

	public Ad getAd() {
		return ad;
	}
}
