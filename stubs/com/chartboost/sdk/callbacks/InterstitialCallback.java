// Stand-in for the Chartboost SDK's interstitial callback.
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends DismissibleAdCallback {
}
