package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.FullscreenAdListener;

/**
 * The app's listener for interstitial placements.
 */
public interface InterstitialListener extends FullscreenAdListener {
}
