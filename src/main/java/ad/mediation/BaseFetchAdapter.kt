/*
 * Base for fetch adapters; it keeps the future through which a fetch result is delivered.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

abstract class BaseFetchAdapter(
    @Suppress("UNUSED_PARAMETER") value: Double,
    val fetchFuture: SettableFuture<DisplayableFetchResult>
)
