/*
 * Wraps a task so that any Throwable it throws shuts FairBid down instead of escaping. On failure
 * it logs an error and shuts down the given executor, then disables the SDK. In debuggable apps it
 * also exits the process 5 seconds later on the main thread. A task that completes normally passes
 * through with no side effects.
 */
package ad.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.internal.DevLogger;
import com.fyber.fairbid.internal.FairBidState;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.adapter.AdapterPool;

import java.util.concurrent.ExecutorService;

public final class ShutdownOnErrorRunnable implements Runnable {
    public final Runnable task;
    public final ExecutorService executor;

    public ShutdownOnErrorRunnable(Runnable task, ExecutorService executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } catch (Throwable throwable) {
            DevLogger.error(throwable, "FairBid has encountered an error and is shutting down in 5 seconds.");
            
            com.fyber.fairbid.internal.e_2 adapters = com.fyber.fairbid.internal.e_2.a;
            com.fyber.fairbid.internal.f_2 fairBid = com.fyber.fairbid.internal.e_2.b;
            // Only the application context is null-checked; fairBid.c() itself is assumed
            // non-null.
            Context context = fairBid.c().getApplicationContext();
            
            // With a context, executor::shutdown is passed as a callback to fairBid.d().f along
            // with the throwable, rather than called here. Without a context, the executor is shut
            // down at once.
            if (context != null) {
                // The adapter pool is fetched only when com.fyber.a_2.h() is true; otherwise null
                // is passed.
                AdapterPool adapterPool = com.fyber.a_2.h()
                        ? adapters.a()
                        : null;
                fairBid.d().f(
                        throwable,
                        adapterPool,
                        true,
                        executor::shutdown);
            } else {
                executor.shutdown();
            }
            
            ((FairBidState) fairBid.c.getValue()).disableSDK();
            
            // The exit runs only when a context exists and Utils.isDebug reports true; otherwise
            // the process keeps running with the SDK disabled.
            if (context != null && Utils.isDebug(context)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 5000L);
            }
        }
    }
}
