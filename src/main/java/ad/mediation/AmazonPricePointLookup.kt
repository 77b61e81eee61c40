/*
 * Looks up an encoded price point in the Amazon adapter's price map and returns -1.0 when the key
 * is absent.
 */
package ad.mediation

import com.fyber.fairbid.sdk.mediation.adapter.amazon.AmazonAdapter

class AmazonPricePointLookup(private val adapter: AmazonAdapter) : (String) -> Double {
    override fun invoke(encodedPricePoint: String): Double = adapter.pricePoints[encodedPricePoint] ?: -1.0
}
