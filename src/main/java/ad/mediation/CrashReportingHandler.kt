/*
 * Reports the first uncaught exception seen by this handler to the SDK crash reporter, then passes
 * every crash on to the handler it wraps. A compare-and-set flag limits reporting to once per
 * instance. Errors thrown while reporting are printed and swallowed, so the finally block always
 * chains to the wrapped handler.
 */
package ad.mediation

import com.fyber.fairbid.ads.FairBid
import com.fyber.fairbid.ads.OfferWall
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps the handler that was in place before, which may be null, in which case nothing runs after
 * the report.
 */
internal class CrashReportingHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {
    /**
     * Later crashes, including ones on other threads, skip the report but still reach the
     * default handler.
     */
    private val reported = AtomicBoolean(false)
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        run {
            try {
                try {
                    // Because run is inline, this return leaves uncaughtException itself, but the
                    // enclosing finally still calls the default handler.
                    if (!reported.compareAndSet(false, true)) return
                    // FairBid takes precedence and reports with the adapter pool; an
                    // offer-wall-only start reports with no pool, and with neither started nothing
                    // is sent even though the flag is already set.
                    if (FairBid.isStarted()) {
                        val pool: AdapterPool = ServiceLocator.adapterPool
                        ServiceLocator.crashReporter?.report(exception, pool)
                    } else if (OfferWall.isStarted()) {
                        ServiceLocator.crashReporter?.report(exception, null)
                    }
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
            } finally {
                defaultHandler?.uncaughtException(thread, exception)
            }
        }
    }
}
