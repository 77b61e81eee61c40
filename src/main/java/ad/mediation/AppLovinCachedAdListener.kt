/*
 * Receives AppLovin load, display, click and hide callbacks for one cached interstitial and
 * forwards each into that ad's shared state. Load outcomes complete its fetch future, while
 * display events go to its AdDisplay streams and listeners. A successful display also starts a
 * metadata lookup for the instance, with the result handled by ApplovinMetadataCallback2.
 */
package ad.mediation

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.mediation.adapter.applovin.AppLovinAdapter

internal class AppLovinCachedAdListener constructor(
        private val cachedAd: AppLovinCachedInterstitialAd
) : AppLovinAdClickListener, AppLovinAdLoadListener, AppLovinAdDisplayListener {

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        cachedAd.metadataProvider.getMetadataForInstance(
                Constants.AdType.INTERSTITIAL,
                cachedAd.instanceId,
                ApplovinMetadataCallback2(cachedAd)
        )
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.closeListener.set(true)
    }

    override fun adReceived(appLovinAd: AppLovinAd) {
        // The ad is stored before the future completes, so code woken by the fetch result already
        // finds it set on the cached ad.
        cachedAd.ad = appLovinAd
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // The AppLovin error code is mapped to a request failure, and the message text is the same
        // for every code.
        cachedAd.fetchFuture.set(
                DisplayableFetchResult(
                        FetchFailure(AppLovinAdapter.toRequestFailure(errorCode), "No ads available from Applovin")
                )
        )
    }
}
