package ad.mediation

import android.os.Handler
import android.os.Looper
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

/** Runs tasks on the main (UI) thread; the main thread is never shut down. */
class ExecutorProvider : AbstractExecutorService() {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        // Posts even when already on the main thread, so the command always runs later, never
        // inline.
        handler.post(command)
    }

    override fun shutdown() = Unit

    override fun shutdownNow(): List<Runnable> = emptyList()

    override fun isShutdown() = false

    override fun isTerminated() = false

    /**
     * Nothing ever terminates, so this returns false at once without waiting.
     */
    override fun awaitTermination(timeout: Long, unit: TimeUnit) = false
}
