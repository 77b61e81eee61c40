/*
 * Fixed-size thread pool whose workers run at background priority under one shared thread name.
 * Tasks beyond the thread count wait in an unbounded queue.
 */
package ad.mediation;

import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FyberExecutor extends ThreadPoolExecutor {

    /**
     * For example, 4 processors give 9 threads.
     */
    public static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 2 + 1;

    public FyberExecutor() {
        // Equal core and maximum sizes with an unbounded queue keep the pool at exactly
        // THREAD_COUNT threads.
        super(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new FyberThreadFactory());
    }

    public static final class FyberThreadFactory implements ThreadFactory {
        @Override
        public final Thread newThread(@NonNull final Runnable runnable) {
            return new FyberThread(runnable);
        }
    }

    public static final class FyberThread extends Thread {
        public FyberThread(final Runnable task) {
            super(task);
            this.setName("FyberExecutorThread");
        }

        @Override
        public final void run() {
            // Set inside run so the priority applies to the worker thread itself before it starts
            // taking tasks.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
