package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

/**
 * Passes the metadata lookup result for a Vungle interstitial to its display listener. A missing
 * report is delivered as a failure result, not thrown.
 */
class VungleMetadataCallback(val ad: VungleInterstitialAd) :
    MetadataStore.MetadataCallback {
    override fun onError(error: MissingMetadataException) {
        Logger.debug("VungleCachedInterstitialAd - $error")
        ad.display.reportAdMetadataListener.set(Result.failure(error))
    }

    override fun onSuccess(adMetadata: MetadataReport) {
        ad.display.reportAdMetadataListener.set(Result.success(adMetadata))
    }
}
