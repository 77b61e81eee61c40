// Stands in for an AdColony interstitial: once shown, it opens, rewards and closes on the main thread.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Never expires here, unlike AdColony.
     */
    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward());
            listener.onClosed(this);
        });
        return true;
    }
}
