package ad.mediation

import com.fyber.offerwall.k0_2
import com.fyber.offerwall.s_2

/**
 * Adds nothing to s_2; it only fixes the type parameter to k0_2.
 */
class InterstitialAdWrapper(interstitialAdapter: k0_2) :
    s_2<k0_2>(interstitialAdapter)
