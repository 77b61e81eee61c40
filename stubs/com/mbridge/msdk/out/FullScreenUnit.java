// Stands in for the Mintegral SDK: what its full-screen handlers share.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads a named unit at once on the main thread once the SDK has started (an empty unit id has no
 * ad); a show shows, is clicked after 500 ms, completes its video and closes after 1 s.
 */
public abstract class FullScreenUnit {
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected final String unitId;
	private boolean ready;

	protected FullScreenUnit(String unitId) {
		this.unitId = unitId;
	}

	/**
	 * Ignored here; the Mintegral SDK plays the video muted or not as asked.
	 */
	public void playVideoMute(boolean mute) {
	}

	public boolean isReady() {
		return ready;
	}

	protected void load(Runnable loaded, java.util.function.Consumer<String> failed) {
		handler.post(() -> {
			if (!MBridgeSDK.isStarted()) {
				failed.accept("SDK not initialized");
			} else if (unitId.isEmpty()) {
				failed.accept("No fill for the unit");
			} else {
				ready = true;
				loaded.run();
			}
		});
	}

	protected boolean play(Runnable show, Runnable click, Runnable end) {
		if (!ready) {
			return false;
		}
		ready = false;
		handler.post(show);
		handler.postDelayed(click, 500);
		handler.postDelayed(end, 1000);
		return true;
	}
}
