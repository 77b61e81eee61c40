// Stands in for an InMobi interstitial: it loads at once; once shown, the reward unlocks on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public class InMobiInterstitial {
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        listener.onAdLoadSucceeded(this, new AdMetaInfo());
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardsUnlocked(this, new HashMap<>()));
    }
}
