package com.fyber.fairbid.adtransparency.interceptors;

import com.fyber.fairbid.internal.Constants;

/**
 * Gives the metadata (creative details) a network's shown ad carried, when it could be read.
 */
public interface MetadataProvider {
	/**
	 * Answers through callback: onSuccess with a report, or onError with the reason.
	 */
	void getMetadataForInstance(Constants.AdType adType, String instanceId, MetadataStore.MetadataCallback callback);
}
