/*
 * Subclass of the library's IntrstWrapper that lets callers overwrite its inherited field e with
 * an Activity and reads its inherited field l through isReady.
 */
package com.velvovik.adapters.dorlebex;

import android.app.Activity;

import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;

class DorlebexInterstitialWrapper extends IntrstWrapper {

    public DorlebexInterstitialWrapper(Activity activity) {
        super(activity);
    }

    public void setActivity(Activity activity) {
        e = activity;
    }

    public boolean isReady() {
        return l;
    }
}
