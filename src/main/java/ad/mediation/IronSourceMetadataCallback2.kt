/*
 * Relays the result of a metadata lookup to the adapter's AdDisplay. A report is set as a
 * successful Result on reportAdMetadataListener. A MissingMetadataException is logged and then set
 * there as a failed Result, so each callback delivers one outcome.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

class IronSourceMetadataCallback2(val adapter: CachedRewardedAd) : MetadataStore.MetadataCallback {
    override fun onSuccess(adMetadata: MetadataReport) {
        adapter.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        Logger.debug("IronSourceAdapter - $error")
        adapter.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }
}
