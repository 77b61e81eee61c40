/*
 * Function object that calls requestFetch on the AmazonInterstitialDisplay it is given; INSTANCE
 * is one shared instance, exposed to Java as a static field.
 */
package ad.mediation

import com.fyber.offerwall.AmazonInterstitialDisplay

class AdapterDisposer2 : (AmazonInterstitialDisplay) -> Unit {
    override fun invoke(adapter: AmazonInterstitialDisplay) {
        adapter.requestFetch()
    }

    companion object {
        @JvmField
        val INSTANCE: (AmazonInterstitialDisplay) -> Unit = AdapterDisposer2()
    }
}
