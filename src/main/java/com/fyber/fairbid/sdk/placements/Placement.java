package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;

import ad.mediation.AdUnit;

/**
 * A placement of the app as the config sets it up.
 */
public class Placement {

	public static final Placement DUMMY_PLACEMENT = new Placement(0, "", Constants.AdType.UNKNOWN, new AdUnit(0, Collections.emptyList()));

	private final int id;
	private final String name;
	private final Constants.AdType adType;
	private final AdUnit defaultAdUnit;

	public Placement(int id, String name, Constants.AdType adType, AdUnit defaultAdUnit) {
		this.id = id;
		this.name = name;
		this.adType = adType;
		this.defaultAdUnit = defaultAdUnit;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Constants.AdType getAdType() {
		return adType;
	}

	public AdUnit getDefaultAdUnit() {
		return defaultAdUnit;
	}
}
