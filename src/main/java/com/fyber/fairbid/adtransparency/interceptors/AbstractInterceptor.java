package com.fyber.fairbid.adtransparency.interceptors;

import com.fyber.fairbid.adtransparency.common.MissingMetadataException;
import com.fyber.fairbid.internal.Constants;

/**
 * Base of the interceptors that read a network's shown ads' metadata out of its SDK and keep it per
 * instance until it is asked for.
 */
public abstract class AbstractInterceptor implements MetadataProvider {

	public abstract String getNetwork();

	/** Whether the interceptor reaches into its network's SDK; without that no metadata is read. */
	public abstract boolean getWasInjected();

	/** Keeps the metadata read for an instance's ad; null or empty when none was found. */
	public abstract void storeMetadataForInstance(Constants.AdType adType, String instanceId, String metadata);

	/**
	 * Reached only when getWasInjected() is true; it answers through the callback.
	 */
	protected abstract void getMetadataForInstanceInternal(Constants.AdType adType, String instanceId, MetadataStore.MetadataCallback callback);

	@Override
	public void getMetadataForInstance(Constants.AdType adType, String instanceId, MetadataStore.MetadataCallback callback) {
		// Without injection the subclass is never asked: the callback gets the shared
		// AD_NOT_INTERCEPTED error at once, on the caller's thread.
		if (getWasInjected()) {
			getMetadataForInstanceInternal(adType, instanceId, callback);
		} else {
			callback.onError(MissingMetadataException.adNotInterceptedException);
		}
	}
}
