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

	/** The stand-in's ad id is its location (none for a banner's events). */
	public String getAdID() {
		return ad == null ? null : ad.getLocation();
	}
}
