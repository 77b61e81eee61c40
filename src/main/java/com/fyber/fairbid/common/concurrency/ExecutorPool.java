/*
 * Gives static access from Java to the scheduled executor that ServiceLocator holds; each call
 * returns whatever ServiceLocator.INSTANCE.getExecutor() returns at that moment.
 */
package com.fyber.fairbid.common.concurrency;

import com.fyber.fairbid.internal.ServiceLocator;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The SDK's one background pool (ServiceLocator's executor). */
public final class ExecutorPool {
	private ExecutorPool() {
	}

	public static ScheduledThreadPoolExecutor getInstance() {
		return ServiceLocator.INSTANCE.getExecutor();
	}
}
