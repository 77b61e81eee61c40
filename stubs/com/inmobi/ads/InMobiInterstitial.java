// Stands in for an InMobi interstitial: it loads at once (auction markup on the main thread; blank markup has no
// fill); once shown it is displayed and the reward unlocks, it is clicked after 500 ms and dismissed after 1 s.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        listener.onAdLoadSucceeded(this, new AdMetaInfo());
    }

    /**
     * Extras are dropped, unlike InMobi, which sends them with the request.
     */
    public void setExtras(Map<String, String> extras) {
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load(byte[] markup) {
        handler.post(() -> {
            if (new String(markup).trim().isEmpty()) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            } else {
                load();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        handler.post(() -> {
            listener.onAdDisplayed(this, new AdMetaInfo());
            listener.onAdImpression(this);
        });
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardsUnlocked(this, new HashMap<>()));
        handler.postDelayed(() -> listener.onAdClicked(this, new HashMap<>()), 500);
        handler.postDelayed(() -> listener.onAdDismissed(this), 1000);
    }
}
