/*
 * Relays a metadata lookup's outcome to the AppLovin interstitial's display. A report is set as
 * Result.success. An error is logged and set as Result.failure, so both outcomes arrive through
 * the same setter.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

internal class ApplovinMetadataCallback2(val applovinAd: AppLovinCachedInterstitialAd) : MetadataStore.MetadataCallback {

    override fun onError(error: MissingMetadataException) {
        Logger.debug("ApplovinInterstitialCachedAd - $error")
        applovinAd.adDisplay.reportAdMetadataListener.set(Result.failure(error))
    }

    override fun onSuccess(adMetadata: MetadataReport) {
        applovinAd.adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
    }
}
