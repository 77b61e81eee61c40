package mediation

import ad.mediation.RegistryMaps
import com.fyber.offerwall.HyprMXCachedInterstitialAd

/** HyprMX interstitials by placement name: the loading ones (secondary) and the shown one (primary). */
internal object AdsRegistry : RegistryMaps<HyprMXCachedInterstitialAd> {
    /**
     * Plain LinkedHashMaps with no locks. The getters hand out these very instances, so callers
     * share and change them.
     */
    private val primary = LinkedHashMap<String, HyprMXCachedInterstitialAd>()
    private val secondary = LinkedHashMap<String, HyprMXCachedInterstitialAd>()

    override fun getPrimaryMap() = primary

    override fun getSecondaryMap() = secondary
}
