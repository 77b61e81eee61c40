/*
 * Only a holder for MetadataCallback, through which a metadata lookup delivers either a report or
 * a MissingMetadataException.
 */
package com.fyber.fairbid.adtransparency.interceptors;

import com.fyber.fairbid.adtransparency.common.MissingMetadataException;

public final class MetadataStore {

	private MetadataStore() {
	}

	public interface MetadataCallback {
		void onSuccess(MetadataReport report);

		void onError(MissingMetadataException error);
	}
}
