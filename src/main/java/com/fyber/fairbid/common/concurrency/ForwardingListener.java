/*
 * A SettableFuture listener that completes target with the outcome it is handed;
 * FutureUtils.propagate registers it on the source future.
 */
package com.fyber.fairbid.common.concurrency;

/**
 * Copies the result of one future into another.
 */
public class ForwardingListener<T> implements SettableFuture.Listener<T> {

	private final SettableFuture<T> target;

	public ForwardingListener(SettableFuture<T> source, SettableFuture<T> target) {
		this.target = target;
	}

	@Override
	public void onComplete(T result, Throwable error) {
		// An error takes priority over the value. If target is already done, setting it again is
		// ignored.
		if (error != null) {
			target.setException(error);
		} else {
			target.set(result);
		}
	}
}
