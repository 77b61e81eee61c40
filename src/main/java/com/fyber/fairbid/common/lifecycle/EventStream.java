package com.fyber.fairbid.common.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import com.fyber.fairbid.common.concurrency.SettableFuture;

/**
 * A stream of events: each event goes to every listener on its executor; the first one also
 * completes firstEventFuture. A stream bound to it later gets that first event too (a banner
 * reports its display before the show binds it).
 */
public class EventStream<T> {

	public interface EventListener<T> {
		void onEvent(T event);
	}

	private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
	private final SettableFuture<T> firstEventFuture = SettableFuture.create();
	private boolean sent;
	private T firstEvent;

	public static <T> EventStream<T> create() {
		return new EventStream<>();
	}

	/** Sends every event of source on to target. */
	public static <T> void bind(EventStream<T> source, EventStream<T> target, Executor executor) {
		synchronized (source) {
			if (source.sent) {
				T event = source.firstEvent;
				executor.execute(() -> target.sendEvent(event));
			}
			source.addListener(target::sendEvent, executor);
		}
	}

	@SuppressWarnings("unchecked")
	public void sendEvent(T event) {
		firstEventFuture.set(event);
		List<Object[]> receivers;
		synchronized (this) {
			if (!sent) {
				sent = true;
				firstEvent = event;
			}
			receivers = new ArrayList<>(listeners);
		}
		for (Object[] entry : receivers) {
			EventListener<T> listener = (EventListener<T>) entry[0];
			((Executor) entry[1]).execute(() -> listener.onEvent(event));
		}
	}

	public void addListener(EventListener<T> listener, Executor executor) {
		listeners.add(new Object[]{listener, executor});
	}

	public void removeListener(EventListener<T> listener) {
		listeners.removeIf(entry -> entry[0] == listener);
	}

	public SettableFuture<T> getFirstEventFuture() {
		return firstEventFuture;
	}
}
