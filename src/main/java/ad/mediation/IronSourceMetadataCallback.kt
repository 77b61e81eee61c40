/*
 * Forwards metadata lookup outcomes for an IronSource interstitial into its AdDisplay. Success and
 * failure are both wrapped in a Result and set on reportAdMetadataListener, so the consumer
 * receives either the report or the MissingMetadataException.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

internal class IronSourceMetadataCallback(private val adapter: IronSourceCachedInterstitialAd): MetadataStore.MetadataCallback {

    override fun onError(error: MissingMetadataException) {
        Logger.debug("IronSourceAdapter - $error")
        adapter.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }

    override fun onSuccess(adMetadata: MetadataReport) {
        adapter.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }

}
