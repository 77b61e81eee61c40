/*
 * Bridges AppLovin banner callbacks into the cached BannerAd. A successful load completes its
 * fetch future with the ad itself, and a failed load completes it with a failure. Clicks are
 * forwarded to the ad's click stream, while display and hide events are ignored.
 */
package ad.mediation

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.mediation.adapter.applovin.AppLovinAdapter

internal class AppLovinBannerListener(
    val cachedAd: BannerAd
) : AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener {

    override fun adClicked(appLovinAd: AppLovinAd) {
        cachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
    }

    override fun adReceived(appLovinAd: AppLovinAd) {
        // Completes the pending fetch with the cached ad so the caller can go on to display it.
        cachedAd.fetchFuture.set(DisplayableFetchResult(cachedAd))
    }

    override fun failedToReceiveAd(errorCode: Int) {
        cachedAd.fetchFuture.set(
            DisplayableFetchResult(
                FetchFailure(
                    AppLovinAdapter.toRequestFailure(errorCode),
                    "Banner failed to load"
                )
            )
        )

        // A load failure also sends a request-error display result, so the display stream sees the
        // error as well as the fetch future.
        val requestFailure = AppLovinAdapter.toRequestFailure(errorCode)
        cachedAd.adDisplay.displayEventStream.sendEvent(
            DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.REQUEST_ERROR,
                    requestFailure.toString(),
                    requestFailure
                )
            )
        )
    }
}
