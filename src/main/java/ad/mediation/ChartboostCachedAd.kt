/*
 * Wraps one Chartboost rewarded ad as a cached ad: the fetch future and the Rewarded instance are
 * set from outside, and show() plays the ad only when it is loaded and cached. The on* methods
 * translate ad lifecycle events into AdDisplay events. onImpression also starts a metadata lookup
 * keyed by location, and onClose settles the reward before it signals the close.
 */
package ad.mediation

import com.chartboost.sdk.ads.Rewarded
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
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

class ChartboostCachedAd(private val location: String,
                         private val metadataProvider: ChartboostInterceptor,
                         adDisplay: AdDisplay
): CachedAd
{
    val fetchResult = SettableFuture.create<DisplayableFetchResult>()

    var rewardedAd: Rewarded? = null

    val adDisplay: AdDisplay

    // Both a non-null ad and the SDK's cached flag are required, so an ad that is loaded but not
    // yet cached counts as unavailable.
    override val isAvailable: Boolean get() = rewardedAd != null && rewardedAd!!.isCached

    override fun show(): AdDisplay
    {
        Logger.debug("ChartboostRewardedCachedAd - show() called")

        // Reading the var once into a local lets the null check and the show call use the same
        // instance even if rewardedAd is reassigned.
        val currentAd = rewardedAd

        if (isAvailable && currentAd != null)
        {
            currentAd.show()
        }
        else
        {
            Logger.error("ChartboostInterstitialCachedAd - Rewarded was not loaded")
            // Nothing is thrown; the failure is reported as NOT_READY on the display stream, and
            // the same AdDisplay is still returned to the caller.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }

        return adDisplay
    }

    fun onImpression() {
        Logger.debug("ChartboostRewardedCachedAd - onImpression() called")
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        metadataProvider.getMetadataForInstance(
                Constants.AdType.REWARDED,
                location,
                object : MetadataStore.MetadataCallback {
                    override fun onSuccess(adMetadata: MetadataReport) {
                        adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
                    }

                    override fun onError(error: MissingMetadataException) {
                        Logger.debug("ChartboostRewardedCachedAd - $error")
                        adDisplay.reportAdMetadataListener.set(Result.failure(error))
                    }
                })
    }

    fun onCompletion() {
        Logger.debug("ChartboostRewardedCachedAd - onCompletion() called")
        adDisplay.rewardListener.set(true)
    }

    fun onClick() {
        Logger.debug("ChartboostRewardedCachedAd - onClick() called")
        adDisplay.clickEventStream.sendEvent(true)
    }

    fun onClose() {
        Logger.debug("ChartboostRewardedCachedAd - onClose() called")
        // If onCompletion never set the reward, the close resolves it as false, so the reward
        // listener is done before closeListener fires. The isDone check keeps an earlier true from
        // being overwritten.
        if (!adDisplay.rewardListener.isDone) {
            adDisplay.rewardListener.set(false)
        }
        adDisplay.closeListener.set(true)
    }

    init
    {
        this.adDisplay = adDisplay
    }
}
