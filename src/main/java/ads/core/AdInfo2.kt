package ads.core

/**
 * Read-only view of an ad, passed to callbacks such as onAdLoaded.
 */
interface AdInfo2 {

    val identifier: String

    fun isAdCached(): Boolean

    val creativeIdentifier: String?

    /**
     * The CPM (revenue per thousand impressions) of the ad.
     */
    val cpm: Double

    /**
     * The sum of revenues collected for the ad unit.
     */
    val lifetimeRevenue: Double

    val network: String

    val impressionDepth: Int

    /**
     * How accurate the [cpm] value is.
     */
    val priceAccuracy: Int

    val adType: AdType

}
