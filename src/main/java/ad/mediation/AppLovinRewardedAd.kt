/*
 * Wraps an AppLovin incentivized interstitial as a showable ad and reports display outcomes
 * through the supplied AdDisplay. The interstitial field starts null and must be assigned before
 * the ad can count as available. Every AppLovin callback for a show goes to the single listener
 * built with this ad.
 */
package ad.mediation

import android.content.Context
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class AppLovinRewardedAd(
        @JvmField val instanceId: String,
        @JvmField val context: Context,
        @JvmField val appLovinSdk: AppLovinSdk,
        @JvmField val fetchFuture: SettableFuture<DisplayableFetchResult>,
        appLovinInterceptor: AppLovinInterceptor,
        @JvmField val adDisplay: AdDisplay
) : AbstractAd() {

    @JvmField
    val metadataProvider: MetadataProvider = appLovinInterceptor
    @JvmField
    var incentivizedInterstitial: AppLovinIncentivizedInterstitial? = null
    @JvmField
    val adListener = RewardedAdListener(this)

    /**
     * False while no interstitial has been assigned, and also when AppLovin reports it not ready
     * to display.
     */
    override val isAvailable: Boolean
        get() = incentivizedInterstitial?.isAdReadyToDisplay ?: false

    override fun show(): AdDisplay {
        // show video if ready
        if (isAvailable) {
            // The same listener object fills all four listener parameters of the AppLovin show
            // call.
            incentivizedInterstitial?.show(
                    context,
                    adListener,
                    adListener,
                    adListener,
                    adListener
            )
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
            Logger.error("Ad is not ready")
        }

        // The same AdDisplay is returned on both paths, so callers learn the outcome from its
        // event streams.
        return adDisplay
    }

}
