// Stands in for the HyprMX SDK: a placement's callbacks.
package com.hyprmx.android.sdk.placement;

public interface PlacementListener {
	void onAdAvailable(Placement placement);

	void onAdNotAvailable(Placement placement);

	void onAdStarted(Placement placement);

	void onAdDisplayError(Placement placement, String error);

	void onAdClosed(Placement placement, boolean finished);
}
