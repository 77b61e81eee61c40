/*
 * Lists each mediated network, pairing the name used to look it up from config with a display
 * name. fromName maps a config string back to its constant by scanning all values.
 */
package com.fyber.fairbid.mediation;

/**
 * The networks the SDK mediates, by the name the config gives them.
 */
public enum Network {
	FYBERMARKETPLACE("fyber", "Digital Turbine Exchange"),
	ADCOLONY("AdColony", "AdColony"),
	ADMOB("AdMob", "AdMob"),
	AMAZON("Amazon", "Amazon Publisher Services"),
	APPLOVIN("AppLovin", "AppLovin"),
	CHARTBOOST("Chartboost", "Chartboost"),
	GAM("GAM", "Google Ad Manager"),
	HYPRMX("HyprMX", "HyprMX"),
	INMOBI("InMobi", "InMobi"),
	IRONSOURCE("IronSource", "ironSource"),
	META("Meta", "Meta Audience Network"),
	MINTEGRAL("Mintegral", "Mintegral"),
	MYTARGET("myTarget", "myTarget"),
	OGURY("Ogury", "Ogury"),
	PANGLE("Pangle", "Pangle"),
	UNITYADS("UnityAds", "Unity Ads"),
	VUNGLE("Vungle", "Vungle"),
	VERVE("Verve", "Verve");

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

	/**
	 * Compares canonical names in declaration order, ignoring case, so "admob" and "ADMOB" both
	 * give ADMOB. An unknown name gives null, and so does a null name, since
	 * equalsIgnoreCase(null) is false.
	 */
	public static Network fromName(String name) {
		for (Network network : values()) {
			if (network.canonicalName.equalsIgnoreCase(name)) {
				return network;
			}
		}
		return null;
	}
}
