// Stands in for the HyprMX SDK: its start and its placements.
package com.hyprmx.android.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyprmx.android.sdk.placement.Placement;

/** Starts at once on the main thread with a distributor id (an empty one fails). */
public class HyprMX {
	private boolean started;

	public void initialize(Context context, String distributorId, String userId, HyprMXIf.HyprMXInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			started = !distributorId.isEmpty();
			if (started) {
				listener.initializationComplete();
			} else {
				listener.initializationFailed();
			}
		});
	}

	public Placement getPlacement(String name) {
		return new Placement(name, started);
	}
}
