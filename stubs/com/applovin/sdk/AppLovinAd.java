// Stand-in for an AppLovin ad: the zone it was loaded for.
package com.applovin.sdk;

public class AppLovinAd {
	private final String zoneId;

	public AppLovinAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneId() {
		return zoneId;
	}
}
