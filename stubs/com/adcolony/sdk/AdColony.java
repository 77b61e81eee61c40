// Stands in for the AdColony SDK: a requested interstitial fills at once; showing it opens, rewards and closes.
package com.adcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    static AdColonyRewardListener rewardListener;
    static Context appContext;

    public static String getSDKVersion() {
        return "4.8.0";
    }

    /**
     * Always true here, ignoring app and zone ids; AdColony returns false when configuration
     * fails.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        appContext = activity.getApplicationContext();
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (listener == null) return false;
        listener.onRequestFilled(new AdColonyInterstitial(listener));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    /** A requested banner fills (on the main thread) for any named zone once configured; an unnamed zone has no fill. */
    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        if (listener == null) return false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appContext == null || zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone());
            } else {
                listener.onRequestFilled(new AdColonyAdView(appContext, size, listener));
            }
        });
        return true;
    }
}
