/*
 * Holds a timeout length, a scheduled executor, two flags that start false and two futures. The
 * constructor passes both futures and the executor to a_2.a.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.VerifiableSettableFuture
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class RequestTimeout(
    val sessionTimeoutMillis: Long,
    val executor: ScheduledExecutorService
) {
    val running = AtomicBoolean(false)

    val cancelled = AtomicBoolean(false)

    val timeoutFuture: VerifiableSettableFuture<Boolean> = VerifiableSettableFuture.a()

    val resultFuture: SettableFuture<Boolean> = SettableFuture.create()

    init {
        com.fyber.fairbid.common.concurrency.a_2.a(timeoutFuture, resultFuture, executor)
    }
}
