/*
 * One demand-only interstitial listener routes ironSource callbacks by instance id through two
 * maps. pendingFetches holds the future and the ad waiting for a load; the ready and load-failed
 * callbacks remove that entry and complete the future with the ad or a FetchFailure. activeAds
 * holds ads being shown: show-failed and closed remove the entry, while opened and clicked only
 * read it. Callbacks for ids that are not in the relevant map do nothing. Entries therefore have
 * to be put in place before ironSource calls back.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceInterstitialListener : ISDemandOnlyInterstitialListener {
    /**
     * Keyed by instance id. The first ready or failed callback removes the entry, so a later load
     * callback for the same id completes nothing.
     */
    @JvmField
    val pendingFetches: MutableMap<String, Pair<SettableFuture<DisplayableFetchResult>, IronSourceCachedInterstitialAd>> =
        mutableMapOf<String, Pair<SettableFuture<DisplayableFetchResult>, IronSourceCachedInterstitialAd>>()

    /**
     * Keyed by instance id. An entry stays here from show until a show failure or a close removes
     * it.
     */
    @JvmField
    val activeAds: MutableMap<String, IronSourceCachedInterstitialAd> =
        mutableMapOf<String, IronSourceCachedInterstitialAd>()

    override fun onInterstitialAdReady(instance: String) {
        pendingFetches.remove(instance)?.also { (future, ad) ->
            Logger.debug("IronSourceCachedInterstitialAd - onLoad() called")
            // The future completes with the cached ad itself, which its consumer can then show.
            future.set(DisplayableFetchResult(ad))
        }
    }

    override fun onInterstitialAdLoadFailed(instance: String, ironSourceError: IronSourceError) {
        pendingFetches.remove(instance)?.also { (future, _) ->
            Logger.debug("IronSourceCachedInterstitialAd - onFetchError() called")
            future.set(
                DisplayableFetchResult(
                    FetchFailure(
                        when (ironSourceError.errorCode) {
                            // Codes not listed here fall to UNKNOWN; for example, 508 gives
                            // BAD_CREDENTIALS and 509 gives NO_FILL.
                            501,
                            502,
                            505 -> RequestFailure.CONFIGURATION_ERROR

                            510 -> RequestFailure.UNKNOWN
                            520 -> RequestFailure.NETWORK_ERROR

                            524,
                            526,
                            527 -> RequestFailure.CONFIGURATION_ERROR

                            508 -> RequestFailure.BAD_CREDENTIALS
                            509 -> RequestFailure.NO_FILL
                            else -> RequestFailure.UNKNOWN
                        },
                        ironSourceError.errorMessage
                    )
                )
            )
        }
    }

    override fun onInterstitialAdShowFailed(
        instance: String,
        ironSourceError: IronSourceError
    ) {
        // The entry is removed here, so any later callback for this instance finds no ad and is
        // ignored.
        activeAds.remove(instance)?.also { ad ->
            Logger.debug("IronSourceCachedInterstitialAd - onShowError() called")
            ad.adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        when(ironSourceError.errorCode) {
                            // Code 509 maps to NOT_READY here, while the same code on a load
                            // failure maps to NO_FILL. Every show error carries
                            // RequestFailure.UNKNOWN, whatever the code.
                            509,
                            1158,
                            1058 -> DisplayResult.ErrorType.NOT_READY

                            1006,
                            1025,
                            1055,
                            607,
                            608,
                            609-> DisplayResult.ErrorType.TIMEOUT

                            1060,
                            1061,
                            1062 -> DisplayResult.ErrorType.APP_NOT_FOREGROUND

                            1057 -> DisplayResult.ErrorType.AD_EXPIRED
                            else -> DisplayResult.ErrorType.REQUEST_ERROR
                        },
                        ironSourceError.errorMessage,
                        RequestFailure.UNKNOWN
                    )
                )
            )
        }
    }

    override fun onInterstitialAdOpened(instance: String) {
        // Uses a lookup rather than a removal, so the ad stays active and later click and close
        // callbacks still reach it.
        activeAds[instance]?.also { ad ->
            Logger.debug("IronSourceCachedInterstitialAd - onImpression() called")
            ad.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
            // After reporting success, it asks for the creative's metadata;
            // IronSourceMetadataCallback receives the result for this ad.
            ad.metadataProvider.getMetadataForInstance(
                Constants.AdType.INTERSTITIAL,
                ad.instance,
                IronSourceMetadataCallback(ad)
            )
        }
    }

    override fun onInterstitialAdClosed(instance: String) {
        // Removes the entry and completes closeListener with true. A repeated close for the same
        // id is ignored.
        activeAds.remove(instance)?.also { ad ->
            Logger.debug("IronSourceCachedInterstitialAd - onClose() called")
            ad.adDisplay.closeListener.set(true)
        }
    }

    override fun onInterstitialAdClicked(instance: String) {
        activeAds[instance]?.also { ad ->
            Logger.debug("IronSourceCachedInterstitialAd - onClick() called")
            ad.adDisplay.clickEventStream.sendEvent(true)
        }
    }
}
