/*
 * Bundles the shared virtual-currency listener reference, an analytics reporter and a cache key
 * for use inside the module.
 */
package ad.mediation

import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import java.util.concurrent.atomic.AtomicReference

class VirtualCurrencyConfig(
    internal val vcsListener: AtomicReference<VirtualCurrencyListener?>,
    internal val analyticsReporter: AnalyticsReporter2,
    internal val cacheKey: Long
)
