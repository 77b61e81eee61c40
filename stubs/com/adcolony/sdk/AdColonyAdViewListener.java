// Stands in for AdColony's banner listener.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyAdView ad) {
    }
}
