/*
 * A function object that, given an APS banner adapter, fetches a banner with the fetch options it
 * holds.
 */
package ad.mediation

import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.offerwall.ApsBannerAdapter

class AdapterFetchAction(
    private val fetchOptions: FetchOptions
) : (ApsBannerAdapter) -> Unit {
    override fun invoke(adapter: ApsBannerAdapter) {
        adapter.fetchBanner(fetchOptions)
    }
}
