/*
 * Passes the outcome of one cached fullscreen ad's metadata lookup to that ad's display, wrapped
 * in a Result and set on its reportAdMetadataListener.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

internal class AdMetadataCallback(private val cachedAd: FullscreenCachedAd) : MetadataStore.MetadataCallback {

    override fun onError(error: MissingMetadataException) {
        Logger.debug("${cachedAd.name} - $error")
        // Only failures are logged, using the cached ad's name as a prefix.
        cachedAd.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }

    override fun onSuccess(adMetadata: MetadataReport) {
        cachedAd.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }
}
