/*
 * The placement kinds an impression can report, with UNKNOWN as the catch-all.
 */
package com.fyber.fairbid.ads;

public enum PlacementType {
	INTERSTITIAL, REWARDED, BANNER, UNKNOWN
}
