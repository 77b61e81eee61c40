// Stand-in for the Google Mobile Ads SDK's Ad Manager (GAM) interstitial.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    AdManagerInterstitialAd() {
    }

    /**
     * No network fetch here, unlike the SDK's load.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        AdRequest.loadFor(adUnitId, request, () -> callback.onAdLoaded(new AdManagerInterstitialAd()), callback::onAdFailedToLoad);
    }
}
