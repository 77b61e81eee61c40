/*
 * Forwards the outcome of a metadata lookup to the Vungle ad's reportAdMetadataListener:
 * Result.failure with the MissingMetadataException, or Result.success with the report. Errors are
 * also logged at debug level.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

internal class VungleMetadataCallback(val ad: VungleCachedInterstitialAd) :
    MetadataStore.MetadataCallback {
    override fun onError(error: MissingMetadataException) {
        Logger.debug("VungleCachedInterstitialAd - $error")
        ad.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }

    override fun onSuccess(adMetadata: MetadataReport) {
        ad.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }
}
