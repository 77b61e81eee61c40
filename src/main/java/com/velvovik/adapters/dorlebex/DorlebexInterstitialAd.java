package com.velvovik.adapters.dorlebex;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * Extends DorlebexInterstitial so the inherited field a always holds a DorlebexInterstitialWrapper,
 * which every cast below relies on.
 */
class DorlebexInterstitialAd extends DorlebexInterstitial {

    public DorlebexInterstitialAd(Activity activity, AD_TYPE type) {
        super(activity, type);
    }

    /**
     * Override that installs a DorlebexInterstitialWrapper in a; if this stops creating that type,
     * attachActivity and isAdReady will throw ClassCastException.
     */
    @Override
    protected void a(Activity activity, AD_TYPE type) {
        a = new DorlebexInterstitialWrapper(activity);
        ((DorlebexInterstitialWrapper) a).b(type);
    }

    /**
     * A null activity is ignored, so the wrapper keeps whatever activity it already had.
     */
    public void attachActivity(Activity activity) {
        if (activity != null)
            ((DorlebexInterstitialWrapper) a).setActivity(activity);

    }

    /**
     * Releases the wrapper's hooks; safe to call before setup, since a null a returns at once.
     */
    public void destroy() {
        if (a == null)
            return;

        com.dorlebex.sdk.api.ui_views.html_view.b_2.a(null, a.c());
        // Drop both listener kinds before leaving the event bus
        a((BaseInterstitial.IOnInterstitialEventListener) null);
        a((BaseInterstitial.IOnInterstitialRewardedEventListener) null);
        // Both a and the object from a.e() are unregistered from the event bus, so neither keeps
        // receiving events after destroy.
        org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
        eventBus.unregister(a);
        eventBus.unregister(a.e());
    }

    /**
     * Reports false, not an exception, when no wrapper has been created yet.
     */
    public boolean isAdReady() {
        return a != null && ((DorlebexInterstitialWrapper) a).isReady();
    }
}
