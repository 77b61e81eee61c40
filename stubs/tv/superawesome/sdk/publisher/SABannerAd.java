// Stand-in for the SuperAwesome SDK's banner view: y loads any placement other than 0 at once (on the
// main thread), A plays it (shown), m closes it, C and setTestMode are settings.
package tv.superawesome.sdk.publisher;

import android.app.Activity;
import android.widget.FrameLayout;

public class SABannerAd extends FrameLayout {
	private SAInterface listener;
	private boolean testMode;
	private int loadedPlacement;

	public SABannerAd(Activity activity) {
		super(activity);
	}

	public void setListener(SAInterface listener) {
		this.listener = listener;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void C() {
	}

	public void y(int placementId) {
		SAPlacements.HANDLER.post(() -> {
			loadedPlacement = placementId;
			listener.onEvent(placementId, placementId == 0 ? SAEvent.adEmpty : SAEvent.adLoaded);
		});
	}

	public void A(Activity activity) {
		int placementId = loadedPlacement;
		SAPlacements.HANDLER.post(() -> listener.onEvent(placementId, placementId == 0 ? SAEvent.adFailedToShow : SAEvent.adShown));
	}

	public void m() {
		loadedPlacement = 0;
		removeAllViews();
	}
}
