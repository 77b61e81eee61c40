/*
 * A one-shot future: set, setException and cancel all go through complete. Under the object's
 * lock, complete records the outcome once and wakes threads blocked in get, then runs the queued
 * listeners outside the lock. Each listener runs by being handed to its executor, and a listener
 * added after completion is dispatched at once. get reports a cancel as CancellationException and
 * a failure as an ExecutionException that wraps the error.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ad.mediation.ListenableFuture;

/**
 * A future completed once by set or setException; listeners run on their executor when it
 * completes, or at once when added after completion.
 */
public class SettableFuture<T> implements ListenableFuture<T> {

	public interface Listener<T> {
		void onComplete(T result, Throwable error);
	}

	/**
	 * Guarded by this. It holds the wrapped tasks, and complete clears it, so each listener fires
	 * once.
	 */
	private final List<Runnable> listeners = new ArrayList<>();
	private volatile boolean done;
	private volatile boolean cancelled;
	private volatile T value;
	private volatile Throwable error;

	public static <T> SettableFuture<T> create() {
		return new SettableFuture<>();
	}

	public boolean set(T value) {
		return complete(value, null, false);
	}

	public boolean setException(Throwable error) {
		return complete(null, error, false);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return complete(null, new CancellationException(), true);
	}

	private boolean complete(T value, Throwable error, boolean cancel) {
		List<Runnable> toRun;
		synchronized (this) {
			// A second completion returns false and keeps the first outcome; for example, set(1)
			// followed by setException(e) leaves the value at 1.
			if (done) {
				return false;
			}
			this.value = value;
			this.error = error;
			this.cancelled = cancel;
			done = true;
			// The list is copied under the lock and run after it is released, so listener code
			// never runs while the lock is held.
			toRun = new ArrayList<>(listeners);
			listeners.clear();
			notifyAll();
		}
		for (Runnable listener : toRun) {
			listener.run();
		}
		return true;
	}

	@Override
	public void addListener(Runnable listener, Executor executor) {
		// The queued wrapper only hands the listener to executor; with Runnable::run, it runs on
		// the thread that completes the future.
		Runnable task = () -> executor.execute(listener);
		synchronized (this) {
			if (!done) {
				listeners.add(task);
				return;
			}
		}
		// Already done, so the task is dispatched now, outside the lock.
		task.run();
	}

	public void addListener(Listener<T> listener, Executor executor) {
		// Reads value and error only when the task runs, which is after completion, so it sees the
		// final outcome. A cancel arrives as a CancellationException error.
		addListener(() -> listener.onComplete(value, error), executor);
	}

	@Override
	public synchronized boolean isCancelled() {
		return cancelled;
	}

	@Override
	public synchronized boolean isDone() {
		return done;
	}

	@Override
	public synchronized T get() throws InterruptedException, ExecutionException {
		while (!done) {
			// The notifyAll in complete ends this wait; the loop also covers spurious wakeups.
			wait();
		}
		return result();
	}

	@Override
	public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// A deadline in nanoseconds. For example, get(2, SECONDS) throws TimeoutException once 2
		// 000 000 000 ns pass without completion.
		long end = System.nanoTime() + unit.toNanos(timeout);
		while (!done) {
			long left = end - System.nanoTime();
			if (left <= 0) {
				throw new TimeoutException();
			}
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return result();
	}

	private T result() throws ExecutionException {
		// Checked before error, because a cancel also stores a CancellationException in error.
		if (cancelled) {
			throw new CancellationException();
		}
		if (error != null) {
			throw new ExecutionException(error);
		}
		return value;
	}
}
