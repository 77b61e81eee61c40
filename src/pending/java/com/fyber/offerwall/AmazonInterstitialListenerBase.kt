package com.fyber.offerwall

import com.amazon.device.ads.DTBAdInterstitialListener

/**
 * Takes the adapter at construction but does not store it.
 */
abstract class AmazonInterstitialListenerBase<AdAdapter : ApsInterstitialAdapter>(
    adAdapter: AdAdapter
) : DTBAdInterstitialListener
