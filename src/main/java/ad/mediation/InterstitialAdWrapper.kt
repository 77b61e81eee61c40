package ad.mediation

import com.fyber.offerwall.AmazonInterstitialDisplay
import com.fyber.offerwall.AmazonInterstitialListenerBase

/**
 * Adds nothing to AmazonInterstitialListenerBase; it only fixes the type parameter to AmazonInterstitialDisplay.
 */
class InterstitialAdWrapper(interstitialAdapter: AmazonInterstitialDisplay) :
    AmazonInterstitialListenerBase<AmazonInterstitialDisplay>(interstitialAdapter)
