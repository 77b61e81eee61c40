// Stand-in for the Dorlebex SDK's interstitial: b loads (ready at once, on the main thread), d shows
// (opened, reward started and received for rewarded video, closed after 1 s), g tells whether it is
// on screen, a(..) sets its listeners.
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;

public class DorlebexInterstitial {
	public enum AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

	private final Handler handler = new Handler(Looper.getMainLooper());
	protected IntrstWrapper a;
	private BaseInterstitial.IOnInterstitialEventListener listener;
	private BaseInterstitial.IOnInterstitialRewardedEventListener rewardedListener;
	private boolean presented;

	public DorlebexInterstitial(Activity activity, AD_TYPE type) {
		a(activity, type);
	}

	protected void a(Activity activity, AD_TYPE type) {
		a = new IntrstWrapper(activity);
		a.b(type);
	}

	public void a(BaseInterstitial.IOnInterstitialEventListener listener) {
		this.listener = listener;
	}

	public void a(BaseInterstitial.IOnInterstitialRewardedEventListener listener) {
		rewardedListener = listener;
	}

	public void b() {
		handler.post(() -> {
			a.load();
			if (listener != null) listener.onReady();
		});
	}

	public boolean g() {
		return presented;
	}

	public void d() {
		presented = true;
		a.consume();
		handler.post(() -> {
			if (listener != null) listener.onOpened();
			if (rewardedListener != null) rewardedListener.onRewardedStarted();
		});
		handler.postDelayed(() -> {
			presented = false;
			if (rewardedListener != null) rewardedListener.onRewardReceived();
			if (listener != null) listener.onClosed();
		}, 1000);
	}
}
