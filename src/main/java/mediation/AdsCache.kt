package mediation

import com.fyber.offerwall.HyprMxCachedBannerAd

/** HyprMX banners loaded by placement name, until they are shown. */
object AdsCache {
    /**
     * A plain LinkedHashMap: it has no locks, and it iterates in insertion order.
     */
    val placementCache = LinkedHashMap<String, HyprMxCachedBannerAd>()
}
