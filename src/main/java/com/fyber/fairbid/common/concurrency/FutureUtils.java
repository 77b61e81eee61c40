package com.fyber.fairbid.common.concurrency;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers over SettableFuture.
 */
public final class FutureUtils {

	private FutureUtils() {
	}

	/**
	 * A future with the source's result, or a failure whose cause is a TimeoutException (as the
	 * display and waterfall timeouts read it) when the source is not done in time.
	 */
	public static <T> SettableFuture<T> withTimeout(SettableFuture<T> source, ScheduledExecutorService executor, long timeout, TimeUnit unit) {
		SettableFuture<T> result = SettableFuture.create();
		// The TimeoutException is wrapped in ExecutionException so isTimeout finds it as a cause.
		// If the source completes result first, this setException is ignored.
		ScheduledFuture<?> timer = executor.schedule(() -> result.setException(new ExecutionException(new TimeoutException())), timeout, unit);
		source.addListener((value, error) -> {
			// cancel(false) does not stop a timer already running; whichever completes result
			// first wins, the other is ignored.
			timer.cancel(false);
			if (error != null) {
				result.setException(error);
			} else {
				result.set(value);
			}
		}, executor);
		return result;
	}

	public static <T> T getOrDefault(SettableFuture<T> future, T defaultValue) {
		// Never blocks: an unfinished future gives the default at once.
		if (!future.isDone()) {
			return defaultValue;
		}
		// A null value, a failure or a cancellation also gives the default.
		try {
			T value = future.get();
			return value == null ? defaultValue : value;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Completes target with the result of source.
	 */
	public static <T> void propagate(SettableFuture<T> source, SettableFuture<T> target, Executor executor) {
		source.addListener(new ForwardingListener<>(source, target), executor);
	}

	public static <T> void addListener(SettableFuture<T> future, Executor executor, SettableFuture.Listener<T> listener) {
		future.addListener(listener, executor);
	}

	/**
	 * Done once every future is done; its value is true.
	 */
	public static SettableFuture<Boolean> allOf(List<SettableFuture<Boolean>> futures, Executor executor) {
		SettableFuture<Boolean> result = SettableFuture.create();
		// An empty list completes at once with true; otherwise the last future to finish completes
		// it.
		AtomicInteger left = new AtomicInteger(futures.size());
		if (futures.isEmpty()) {
			result.set(true);
		}
		// Plain Runnable listeners: a failed or cancelled future counts as done too.
		for (SettableFuture<Boolean> future : futures) {
			future.addListener(() -> {
				if (left.decrementAndGet() == 0) {
					result.set(true);
				}
			}, executor);
		}
		return result;
	}

	/** Done with true once every future has succeeded; a future that fails leaves it undone. */
	public static SettableFuture<Boolean> whenAllSucceed(Executor executor, SettableFuture<?>... futures) {
		SettableFuture<Boolean> result = SettableFuture.create();
		AtomicInteger left = new AtomicInteger(futures.length);
		for (SettableFuture<?> future : futures) {
			future.addListener((value, error) -> {
				// A failed future never counts down, so the result stays undone; with no futures
				// it is never completed either.
				if (error == null && left.decrementAndGet() == 0) {
					result.set(true);
				}
			}, executor);
		}
		return result;
	}

	/** True for a TimeoutException, also under the ExecutionExceptions a timeout and a get() wrap it in. */
	public static boolean isTimeout(Throwable error) {
		// Walks the whole cause chain, and null gives false; e.g.
		// ExecutionException(ExecutionException(TimeoutException)) counts as a timeout.
		for (Throwable e = error; e != null; e = e.getCause()) {
			if (e instanceof TimeoutException) {
				return true;
			}
		}
		return false;
	}
}
