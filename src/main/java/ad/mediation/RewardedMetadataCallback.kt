/*
 * Stores the outcome of an ad metadata lookup on the owning Vungle rewarded ad's display as a
 * Result. Success carries the metadata report; an error is logged and stored as a failure.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

internal class RewardedMetadataCallback(val owner: VungleCachedRewardedVideoAd) : MetadataStore.MetadataCallback {


    override fun onSuccess(adMetadata: MetadataReport) {
        owner.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        Logger.debug("VungleCachedRewardedVideoAd - $error")
        owner.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }
}
