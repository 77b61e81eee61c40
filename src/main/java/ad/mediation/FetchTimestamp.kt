/*
 * Holds a fetch timeout in milliseconds, a retry flag and the future that receives the fetch
 * result.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchResult

class FetchTimestamp(
    val timeoutMillis: Long,
    val isRetryable: Boolean,
    val resultFuture: SettableFuture<FetchResult>
) {
    /**
     * Short form: not retryable, with a newly created future.
     */
    constructor(timeoutMillis: Long) : this(timeoutMillis, false, SettableFuture.create())
}
