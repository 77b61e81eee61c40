package com.fyber.fairbid.mediation;

/**
 * The networks the SDK mediates, by the name the config gives them.
 */
public enum Network {
	FYBERMARKETPLACE("fyber", "Digital Turbine Exchange"),
	UNITYADS("UnityAds", "Unity Ads");

	private final String canonicalName;
	private final String marketingName;

	Network(String canonicalName, String marketingName) {
		this.canonicalName = canonicalName;
		this.marketingName = marketingName;
	}

	public String getCanonicalName() {
		return canonicalName;
	}

	public String getMarketingName() {
		return marketingName;
	}

	public static Network fromName(String name) {
		for (Network network : values()) {
			if (network.canonicalName.equalsIgnoreCase(name)) {
				return network;
			}
		}
		return null;
	}
}
