/*
 * Turns InMobi banner callbacks into the outcome of one cached banner's fetch. A successful load
 * completes the shared future with the banner ad. Either failure callback first destroys any
 * existing banner view and empties its frame, then completes the future with a mapped failure.
 * Impressions and clicks are forwarded to the banner ad's AdDisplay and onClick, while the display
 * callback only logs.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiCachedBannerListener constructor(
        private val bannerAd: InMobiCachedBannerAd,
        private val fetchResult: SettableFuture<DisplayableFetchResult>) : BannerAdEventListener() {

    override fun onAdFetchFailed(inMobiBanner: InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) {
        Logger.debug("InMobiBannerAdListener - onAdFetchFailed() triggered (this should never happen ™)")
        Logger.debug("InMobiCachedBannerAd - onFetchError() triggered - ${inMobiAdRequestStatus.statusCode} - ${inMobiAdRequestStatus.message}.")
        // The banner is read once into a local because it may be null when no view was created;
        // only an existing view is destroyed and its frame cleared.
        val bannerView = bannerAd.banner
        if (bannerView != null) {
            bannerView.destroy()
            bannerAd.bannerFrame.removeAllViews()
        }
        // InMobiErrorMapper turns the request status into the fetch failure, and onAdLoadFailed
        // below uses the same mapping.
        fetchResult.set(DisplayableFetchResult(InMobiErrorMapper.toFetchFailure(inMobiAdRequestStatus)))
    }

    override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, info: AdMetaInfo) {
        Logger.debug("InMobiBannerAdListener - onAdLoadSucceeded() - do nothing")
        Logger.debug("InMobiCachedBannerAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onAdLoadFailed(inMobiBanner: InMobiBanner, status: InMobiAdRequestStatus) {
        Logger.debug("InMobiBannerAdListener - onAdLoadFailed() triggered")
        Logger.debug("InMobiCachedBannerAd - onFetchError() triggered - ${status.statusCode} - ${status.message}.")
        val bannerView = bannerAd.banner
        if (bannerView != null) {
            bannerView.destroy()
            bannerAd.bannerFrame.removeAllViews()
        }
        fetchResult.set(DisplayableFetchResult(InMobiErrorMapper.toFetchFailure(status)))
    }

    override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
        Logger.debug("InMobiBannerAdListener - onAdDisplayed() triggered")
    }

    override fun onAdImpression(inMobiBanner: InMobiBanner) {
        // The SDK's impression callback, not onAdDisplayed, is what marks the banner's billable
        // impression.
        bannerAd.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked(inMobiBanner: InMobiBanner, map: Map<Any, Any>) {
        Logger.debug("InMobiBannerAdListener - onAdClicked() triggered")
        bannerAd.onClick()
    }
}
