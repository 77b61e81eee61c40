// Stand-in for the SuperAwesome SDK's interstitial API: y listener, n has ad, s load, h ad, u play.
package tv.superawesome.sdk.publisher;

import android.app.Activity;

public final class SAInterstitialAd {
	private static final SAPlacements placements = new SAPlacements();

	private SAInterstitialAd() {
	}

	public static void y(SAInterface listener) {
		placements.setListener(listener);
	}

	public static boolean n(int placementId) {
		return placements.hasAd(placementId);
	}

	public static void s(int placementId, Activity activity) {
		placements.load(placementId);
	}

	public static SAAd h(int placementId) {
		return placements.getAd(placementId);
	}

	public static void u(int placementId, Activity activity) {
		placements.play(placementId);
	}
}
