// Stands in for the Ogury SDK: an interstitial's callbacks.
package com.ogury.ed;

public interface OguryInterstitialAdListener extends OguryAdListener {
}
