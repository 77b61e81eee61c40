package ad.mediation

import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.offerwall.b4_2

/**
 * Applies the same fetch options to each adapter it is invoked with.
 */
class AdapterFetchAction(
    private val fetchOptions: FetchOptions
) : (b4_2) -> Unit {
    override fun invoke(adapter: b4_2) {
        adapter.a(fetchOptions)
    }
}
