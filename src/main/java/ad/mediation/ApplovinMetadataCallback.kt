/*
 * Stores the result of a metadata lookup in the ad display's metadata listener as one Result,
 * whether it succeeded or failed, so code waiting on it gets an answer either way; failures are
 * also logged.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

internal class ApplovinMetadataCallback(
        private val ad: AppLovinRewardedAd
) : MetadataStore.MetadataCallback {

    override fun onSuccess(adMetadata: MetadataReport) {
        ad.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        Logger.debug("ApplovinRewardedCachedAd - $error")
        ad.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }
}
