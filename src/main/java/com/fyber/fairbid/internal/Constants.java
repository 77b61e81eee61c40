/*
 * Pairs each of the SDK's ad types with its public placement type, and prints an ad type as its
 * lower-case name, e.g. REWARDED becomes "rewarded".
 */
package com.fyber.fairbid.internal;

import com.fyber.fairbid.ads.PlacementType;

public final class Constants {

	private Constants() {
	}

	public enum AdType {
		INTERSTITIAL(PlacementType.INTERSTITIAL),
		REWARDED(PlacementType.REWARDED),
		BANNER(PlacementType.BANNER),
		UNKNOWN(PlacementType.UNKNOWN);

		private final PlacementType placementType;

		AdType(PlacementType placementType) {
			this.placementType = placementType;
		}

		public PlacementType getPlacementType() {
			return placementType;
		}

		@Override
		public String toString() {
			// Locale.ROOT keeps the lower-case form the same whatever the device's language is.
			return name().toLowerCase(java.util.Locale.ROOT);
		}
	}
}
