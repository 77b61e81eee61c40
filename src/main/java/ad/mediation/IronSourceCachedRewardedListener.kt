/*
 * Serves IronSource demand-only rewarded callbacks for many instances at once, routing each
 * callback by its instance id. pendingLoads pairs a waiting fetch future with its ad until the
 * load succeeds or fails. rewardedAds holds the ads that can receive display events until they
 * close or fail to show. Both maps are filled outside this class, and a callback whose id is
 * missing from the relevant map is silently dropped. On close, the reward future is settled before
 * close is signalled.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceCachedRewardedListener : ISDemandOnlyRewardedVideoListener {

    /**
     * Opened, clicked and rewarded only read entries; only show failure and close remove them.
     */
    val rewardedAds = LinkedHashMap<String, CachedRewardedAd>()
    val pendingLoads = LinkedHashMap<String, Pair<SettableFuture<DisplayableFetchResult>, CachedRewardedAd>>()

    override fun onRewardedVideoAdLoadSuccess(instance: String) {
        // Removing instead of reading means a repeated load callback for the same id finds nothing
        // and is ignored.
        pendingLoads.remove(instance)?.let { (fetchResult, rewardedAd) ->
            Logger.debug("IronSourceCachedRewardedAd - onLoad() called")

            fetchResult.set(DisplayableFetchResult(rewardedAd))
        }
    }

    override fun onRewardedVideoAdOpened(instance: String) {
        rewardedAds[instance]?.let { rewardedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onImpression() called")

            rewardedAd.adDisplay.displayEventStream
                .sendEvent(DisplayResult.SUCCESS)
            // Metadata is requested by the stored ad's own instanceId, not by the callback's
            // instance string.
            rewardedAd.metadataProvider.getMetadataForInstance(
                    Constants.AdType.REWARDED,
                    rewardedAd.instanceId,
                    IronSourceMetadataCallback2(rewardedAd)
            )
        }
    }

    override fun onRewardedVideoAdLoadFailed(instance: String, ironSourceError: IronSourceError) {
        pendingLoads.remove(instance)?.let { (fetchResult, rewardedAd) ->
            Logger.debug("IronSourceCachedRewardedAd - onFetchError() called")

            fetchResult.set(DisplayableFetchResult(
                    FetchFailure(when (ironSourceError.errorCode) {
                        // Same code table as for banners: 520 gives NETWORK_ERROR, 509 gives
                        // NO_FILL, and anything unlisted gives UNKNOWN.
                        501, 502, 505 -> RequestFailure.CONFIGURATION_ERROR
                        520 -> RequestFailure.NETWORK_ERROR
                        524, 526, 527 -> RequestFailure.CONFIGURATION_ERROR
                        508 -> RequestFailure.BAD_CREDENTIALS
                        509 -> RequestFailure.NO_FILL
                        510 -> RequestFailure.UNKNOWN
                        else -> RequestFailure.UNKNOWN
                    }, ironSourceError.errorMessage)
            ))
        }
    }

    override fun onRewardedVideoAdShowFailed(instance: String, ironSourceError: IronSourceError) {
        // A failed show ends the ad's lifecycle here, so the ad is dropped and later callbacks for
        // that id are ignored.
        rewardedAds.remove(instance)?.let { rewardedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onShowError() called")

            rewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(
                    DisplayResult.Error(
                            when (ironSourceError.errorCode) {
                                // Show errors use their own table, so 509 here means NOT_READY,
                                // unlike NO_FILL on load. 1057 gives AD_EXPIRED and any unlisted
                                // code gives REQUEST_ERROR, always with RequestFailure.UNKNOWN as
                                // the cause.
                                509,
                                1158,
                                1058 -> DisplayResult.ErrorType.NOT_READY
                                1006, 1025, 1055,
                                607, 608, 609 -> DisplayResult.ErrorType.TIMEOUT
                                1057 -> DisplayResult.ErrorType.AD_EXPIRED
                                1060,
                                1061,
                                1062 -> DisplayResult.ErrorType.APP_NOT_FOREGROUND
                                else -> DisplayResult.ErrorType.REQUEST_ERROR
                            }, ironSourceError.errorMessage, RequestFailure.UNKNOWN)))
        }
    }

    override fun onRewardedVideoAdClicked(instance: String) {
        rewardedAds[instance]?.let { rewardedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onClick() called")

            rewardedAd.adDisplay.clickEventStream.sendEvent(true)
        }
    }

    override fun onRewardedVideoAdClosed(instance: String) {
        rewardedAds.remove(instance)?.let { rewardedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onClose() called")

            // A close with no prior reward resolves the reward future with false, so anything
            // waiting on it finishes. The isDone check keeps an earlier true from being
            // overwritten.
            if (!rewardedAd.adDisplay.rewardListener.isDone)
                rewardedAd.adDisplay.rewardListener.set(false)
            rewardedAd.adDisplay.closeListener.set(true)
        }
    }

    override fun onRewardedVideoAdRewarded(instance: String) {
        rewardedAds[instance]?.let { rewardedAd ->
            Logger.debug("IronSourceCachedRewardedAd - onRewarded() called")

            // The ad is looked up without being removed, so the later close can still find it.
            rewardedAd.adDisplay.rewardListener.set(true)
        }
    }
}
