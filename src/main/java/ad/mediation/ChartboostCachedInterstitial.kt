/*
 * Wraps one Chartboost Interstitial as a CachedAd and turns its display lifecycle into events on
 * the shared AdDisplay. The interstitial field must be assigned, and must report isCached, before
 * show is called; otherwise show emits NOT_READY instead of showing anything. onClick, onClose and
 * onImpression forward click, close and impression into adDisplay. The impression also starts a
 * metadata lookup keyed by location, and its outcome is delivered to reportAdMetadataListener.
 */
package ad.mediation

import com.chartboost.sdk.ads.Interstitial
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class ChartboostCachedInterstitial(
        val location: String,
        metadataProvider: ChartboostInterceptor,
        val adDisplay: AdDisplay
) : CachedAd {

    /**
     * Held as the MetadataProvider interface, so only getMetadataForInstance is used from the
     * interceptor.
     */
    private val metadataProvider: MetadataProvider = metadataProvider
    val fetchResult: SettableFuture<DisplayableFetchResult> = SettableFuture.create()
    var interstitial: Interstitial? = null

    override fun show(): AdDisplay {
        Logger.debug("ChartboostInterstitialCachedAd - show() called")

        // Copying the mutable property into a local lets the null check smart-cast, and guarantees
        // the object that was checked is the one shown.
        val interstitial = interstitial

        if (isAvailable && interstitial != null) {
            interstitial.show()
        } else {
            Logger.error("ChartboostInterstitialCachedAd - Interstitial was not loaded")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        // Returned in both branches, so callers watch one object for either the SDK's later events
        // or the immediate NOT_READY.
        return adDisplay
    }

    override val isAvailable: Boolean
        get() = interstitial?.isCached() ?: false

    fun onClick() {
        Logger.debug("ChartboostInterstitialCachedAd - onClick() called")
        adDisplay.clickEventStream.sendEvent(true)
    }

    fun onClose() {
        Logger.debug("ChartboostInterstitialCachedAd - onClose() called")
        adDisplay.closeListener.set(true)
    }

    fun onImpression() {
        Logger.debug("ChartboostInterstitialCachedAd - onImpression() called")
        // SUCCESS is sent before the metadata lookup begins, so the display event does not depend
        // on the lookup's outcome.
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        metadataProvider.getMetadataForInstance(
                Constants.AdType.INTERSTITIAL,
                location,
                object : MetadataStore.MetadataCallback {

                    override fun onSuccess(adMetadata: MetadataReport) {
                        adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
                    }

                    // The missing-metadata exception is passed on as a Result.failure value rather
                    // than thrown, so the listener receives it as data.
                    override fun onError(error: MissingMetadataException) {
                        Logger.debug("ChartboostInterstitialCachedAd - $error")
                        adDisplay.reportAdMetadataListener.set(Result.failure(error))
                    }
                }
        )
    }
}
