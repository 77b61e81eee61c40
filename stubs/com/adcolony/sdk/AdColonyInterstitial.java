// Stands in for an AdColony interstitial.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        listener.onOpened(this);
        if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward());
        listener.onClosed(this);
        return true;
    }
}
