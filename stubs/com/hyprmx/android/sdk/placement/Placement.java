// Stands in for the HyprMX SDK: a named placement.
package com.hyprmx.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads at once on the main thread once the SDK has started (an empty name has no ad); a show
 * starts and closes, finished, after 1 s.
 */
public class Placement {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String name;
	private final boolean sdkStarted;
	private PlacementListener listener;
	private boolean available;

	public Placement(String name, boolean sdkStarted) {
		this.name = name;
		this.sdkStarted = sdkStarted;
	}

	public String getName() {
		return name;
	}

	public void setPlacementListener(PlacementListener listener) {
		this.listener = listener;
	}

	public boolean isAdAvailable() {
		return available;
	}

	public void loadAd() {
		handler.post(() -> {
			available = sdkStarted && !name.isEmpty();
			if (available) {
				listener.onAdAvailable(this);
			} else {
				listener.onAdNotAvailable(this);
			}
		});
	}

	public void showAd() {
		if (!available) {
			handler.post(() -> listener.onAdDisplayError(this, "No ad available"));
			return;
		}
		available = false;
		handler.post(() -> listener.onAdStarted(this));
		handler.postDelayed(() -> listener.onAdClosed(this, true), 1000);
	}
}
