// Stand-in for the Google Mobile Ads SDK's interstitial.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.FullScreenPlay;

public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    protected InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdRequest.loadFor(adUnitId, request, () -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Shows nothing; a click is reported at 500 ms, whereas the SDK reports only real user clicks.
     */
    public void show(Activity activity) {
        FullScreenPlay.play(fullScreenContentCallback, () -> {
        });
    }
}
