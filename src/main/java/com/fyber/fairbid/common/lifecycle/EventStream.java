package com.fyber.fairbid.common.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import com.fyber.fairbid.common.concurrency.SettableFuture;

/**
 * A stream of events: each event goes to every listener on its executor; the first one also
 * completes firstEventFuture. A listener or stream added later gets the latest event too (a banner
 * reports its display before the show binds it and before the app's listener is added).
 */
public class EventStream<T> {

	public interface EventListener<T> {
		void onEvent(T event);
	}

	private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
	private final SettableFuture<T> firstEventFuture = SettableFuture.create();
	private boolean sent;
	private T lastEvent;

	public static <T> EventStream<T> create() {
		return new EventStream<>();
	}

	/** Sends every event of source on to target. */
	public static <T> void bind(EventStream<T> source, EventStream<T> target, Executor executor) {
		source.addListener(target::sendEvent, executor);
	}

	@SuppressWarnings("unchecked")
	public void sendEvent(T event) {
		// Only the first event completes the future; later sets are ignored.
		firstEventFuture.set(event);
		List<Object[]> receivers;
		// Taken under the same lock as addListener, so each listener gets each event exactly once:
		// from this snapshot or from the replay.
		synchronized (this) {
			sent = true;
			lastEvent = event;
			receivers = new ArrayList<>(listeners);
		}
		for (Object[] entry : receivers) {
			EventListener<T> listener = (EventListener<T>) entry[0];
			((Executor) entry[1]).execute(() -> listener.onEvent(event));
		}
	}

	public synchronized void addListener(EventListener<T> listener, Executor executor) {
		if (sent) {
			T event = lastEvent;
			// Replays only the latest event, not earlier ones.
			executor.execute(() -> listener.onEvent(event));
		}
		listeners.add(new Object[]{listener, executor});
	}

	public void removeListener(EventListener<T> listener) {
		// Matches by identity: pass the same listener object that was given to addListener.
		listeners.removeIf(entry -> entry[0] == listener);
	}

	public SettableFuture<T> getFirstEventFuture() {
		return firstEventFuture;
	}
}
