package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;

import ad.mediation.AdUnit;
import com.fyber.offerwall.FallbackMode;

/**
 * A placement of the app as the config sets it up.
 */
public class Placement {

	/**
	 * Stands in for a placement id the config does not know, so lookups never return null. It has
	 * id 0, an empty name, the UNKNOWN ad type, an ad unit with no entries and both fallbacks off.
	 */
	public static final Placement DUMMY_PLACEMENT = new Placement(0, "", Constants.AdType.UNKNOWN, new AdUnit(0, Collections.emptyList(), FallbackMode.NONE, new AdUnit.Capping(null)), false, false);

	private final int id;
	private final String name;
	private final Constants.AdType adType;
	private final AdUnit defaultAdUnit;
	private final boolean fallbackToMediation;
	private final boolean fallbackToExchange;

	public Placement(int id, String name, Constants.AdType adType, AdUnit defaultAdUnit, boolean fallbackToMediation, boolean fallbackToExchange) {
		this.fallbackToMediation = fallbackToMediation;
		this.fallbackToExchange = fallbackToExchange;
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

	/** The config gives a placement one ad unit. */
	public java.util.List<AdUnit> getAdUnits() {
		// A new one-element list on each call; it cannot be changed.
		return Collections.singletonList(defaultAdUnit);
	}

	public AdUnit getDefaultAdUnit() {
		return defaultAdUnit;
	}

	/** The config sets no impression cap on a placement, so none is capped. */
	public boolean isCapped(ad.mediation.ImpressionsStore impressionsStore) {
		return false;
	}

	/** Whether a waterfall fill may stand in for a winner that fails to show. */
	public boolean canFallbackToMediation() {
		return fallbackToMediation;
	}

	/** Whether an exchange fill may stand in for a winner that fails to show. */
	public boolean canFallbackToExchange() {
		return fallbackToExchange;
	}

	/**
	 * Not set by the constructor, so it reads false until setMrec is called after the placement is
	 * built.
	 */
	private boolean mrec;

	/** Whether the banner placement shows medium rectangles (config "mrec"). */
	public boolean isMrec() {
		return mrec;
	}

	public void setMrec(boolean mrec) {
		this.mrec = mrec;
	}
}
