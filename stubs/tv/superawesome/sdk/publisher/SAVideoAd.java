// Stand-in for the SuperAwesome SDK's video ad API: x listener, j has ad, n load, d ad, v/y reward and
// mute settings, p play.
package tv.superawesome.sdk.publisher;

import android.app.Activity;

public final class SAVideoAd {
	private static final SAPlacements placements = new SAPlacements();
	private static boolean rewarded;
	private static boolean muted;

	private SAVideoAd() {
	}

	public static void x(SAInterface listener) {
		placements.setListener(listener);
	}

	public static boolean j(int placementId) {
		return placements.hasAd(placementId);
	}

	public static void n(int placementId, Activity activity) {
		placements.load(placementId);
	}

	public static SAAd d(int placementId) {
		return placements.getAd(placementId);
	}

	public static void v(boolean value) {
		rewarded = value;
	}

	public static void y(boolean value) {
		muted = value;
	}

	public static void p(int placementId, Activity activity) {
		placements.play(placementId);
	}
}
