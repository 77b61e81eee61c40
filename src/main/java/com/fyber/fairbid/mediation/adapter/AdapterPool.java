package com.fyber.fairbid.mediation.adapter;

import android.content.Context;

import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The network adapters the SDK has, by canonical name.
 */
public class AdapterPool {

	/**
	 * Keys are lowercased canonical names. Insertion follows scan order, so getAll lists adapters
	 * in that order. A second adapter with the same name replaces the first and keeps its place.
	 */
	private final Map<String, NetworkAdapter> adapters = new LinkedHashMap<>();

	/** The adapters, once created. */
	/** Why each network named by the config failed to start, by name. */
	public final Map<String, com.fyber.offerwall.StartFailureReason> adapterStartFailures = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * Completed by createAdapters with a copy of the list once every scanned class has been tried.
	 */
	public final com.fyber.fairbid.common.concurrency.SettableFuture<List<NetworkAdapter>> adaptersFuture = com.fyber.fairbid.common.concurrency.SettableFuture.create();

	/**
	 * Creates an adapter of each scanned class, or takes the instance set for it in
	 * NetworkAdapter.INSTANCES.
	 */
	public synchronized void createAdapters(Context context, ActivityProvider activityProvider) {
		for (Class<? extends NetworkAdapter> adapterClass : AdapterScanner.scan()) {
			// A preset instance wins. Only a class without one is built by reflection, which needs
			// a public (Context, ActivityProvider) constructor.
			NetworkAdapter adapter = NetworkAdapter.INSTANCES.get(adapterClass);
			try {
				if (adapter == null) {
					adapter = adapterClass.getConstructor(Context.class, ActivityProvider.class).newInstance(context, activityProvider);
				}
				add(adapter);
			} catch (ReflectiveOperationException e) {
				Logger.error("AdapterPool - cannot create " + adapterClass.getName(), e);
			}
		}
		adaptersFuture.set(getAll());
	}

	public synchronized void add(NetworkAdapter adapter) {
		// Locale.ROOT keeps the lowercasing the same on every device locale.
		adapters.put(adapter.getCanonicalName().toLowerCase(java.util.Locale.ROOT), adapter);
	}

	public synchronized NetworkAdapter getAdapter(String name) {
		return name == null ? null : adapters.get(name.toLowerCase(java.util.Locale.ROOT));
	}

	/** The adapter by name, when it has started. */
	public synchronized NetworkAdapter getAdapter(String name, boolean startedOnly) {
		NetworkAdapter adapter = getAdapter(name);
		// Unless the start future yields TRUE, a startedOnly lookup gives null.
		if (adapter != null && startedOnly && !Boolean.TRUE.equals(com.fyber.fairbid.common.concurrency.FutureUtils.getOrDefault(adapter.getAdapterStarted(), false))) {
			return null;
		}
		return adapter;
	}

	public synchronized List<NetworkAdapter> getAll() {
		// A copy, so callers cannot change the pool through it.
		return new ArrayList<>(adapters.values());
	}
}
