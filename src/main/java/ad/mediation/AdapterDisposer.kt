package ad.mediation

import com.fyber.offerwall.AmazonRewardedAdapter

/**
 * A singleton function object, so it can be passed wherever an (AmazonRewardedAdapter) -> Unit is expected.
 */
internal object AdapterDisposer : (AmazonRewardedAdapter) -> Unit {
    override fun invoke(adapter: AmazonRewardedAdapter) {
        adapter.requestFetch()
    }
}
