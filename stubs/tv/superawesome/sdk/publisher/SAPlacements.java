// Stand-in for the SuperAwesome SDK's full screen ads: any placement other than 0 loads at once (on the
// main thread); a play reports shown, clicked after 500 ms, ended and closed after 1 s.
package tv.superawesome.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

class SAPlacements {
	static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private final Map<Integer, SAAd> loaded = new HashMap<>();
	private SAInterface listener;

	void setListener(SAInterface listener) {
		this.listener = listener;
	}

	boolean hasAd(int placementId) {
		return loaded.containsKey(placementId);
	}

	SAAd getAd(int placementId) {
		return loaded.get(placementId);
	}

	void load(int placementId) {
		HANDLER.post(() -> {
			if (placementId == 0) {
				listener.onEvent(placementId, SAEvent.adEmpty);
			} else if (loaded.containsKey(placementId)) {
				listener.onEvent(placementId, SAEvent.adAlreadyLoaded);
			} else {
				loaded.put(placementId, new SAAd(placementId * 10));
				listener.onEvent(placementId, SAEvent.adLoaded);
			}
		});
	}

	void play(int placementId) {
		SAInterface shown = listener;
		if (loaded.remove(placementId) == null) {
			HANDLER.post(() -> shown.onEvent(placementId, SAEvent.adFailedToShow));
			return;
		}
		HANDLER.post(() -> shown.onEvent(placementId, SAEvent.adShown));
		HANDLER.postDelayed(() -> shown.onEvent(placementId, SAEvent.adClicked), 500);
		HANDLER.postDelayed(() -> {
			shown.onEvent(placementId, SAEvent.adEnded);
			shown.onEvent(placementId, SAEvent.adClosed);
		}, 1000);
	}
}
