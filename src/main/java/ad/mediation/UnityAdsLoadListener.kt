/*
 * Completes a pending fetch from Unity Ads load callbacks for a single placement, the cached ad's
 * instance id. A successful load sets fetchResult to a result holding the cached ad and marks it
 * ready. A failed load maps the Unity error to a FetchFailure, sets that instead and clears
 * readiness. Callbacks naming any other placement are logged and leave both the future and isReady
 * untouched.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds

/**
 * Listens to Unity Ads load results and completes the pending fetch result with them.
 *
 * @param fetchResult a promise waiting to be fulfilled with a load result.
 * @param cachedAd the ad that is expected to complete this promise.
 */
internal class UnityAdsLoadListener(
        private val fetchResult: SettableFuture<DisplayableFetchResult>,
        private val cachedAd: FullscreenCachedAd
): IUnityAdsLoadListener {

    /**
     * Captured once at construction. Each callback's parameter of the same name shadows it, which
     * is why the comparisons use this.
     */
    private val placementId = cachedAd.instanceId

    override fun onUnityAdsAdLoaded(placementId: String) {
        if (this.placementId != placementId) {
            Logger.warn(
                    "onUnityAdsAdLoaded called for placementId: $placementId but expected " +
                            "placement was ${this.placementId}. Disregarding this callback"
            )
            return
        }

        // On success the future is set before isReady becomes true, and the failure path keeps the
        // same order.
        fetchResult.set(DisplayableFetchResult(cachedAd))
        Logger.debug(cachedAd.name + " - onLoad() called for instance id: " + cachedAd.instanceId)
        cachedAd.isReady.set(true)
    }

    override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
        if (this.placementId != placementId) {
            Logger.warn(
                    "onUnityAdsFailedToLoad called for placementId: $placementId but expected placement was ${this.placementId}. Disregarding this callback"
            )
            return
        }

        // NO_FILL and TIMEOUT map to shared constants, the three internal-type errors keep Unity's
        // message inside an INTERNAL failure, and any other value becomes UNKNOWN. For example,
        // INVALID_ARGUMENT with message "x" yields FetchFailure(INTERNAL, "x").
        val failure = when (error) {
            UnityAds.UnityAdsLoadError.NO_FILL -> FetchFailure.NO_FILL
            UnityAds.UnityAdsLoadError.INITIALIZE_FAILED,
            UnityAds.UnityAdsLoadError.INTERNAL_ERROR,
            UnityAds.UnityAdsLoadError.INVALID_ARGUMENT -> FetchFailure(RequestFailure.INTERNAL, message)
            UnityAds.UnityAdsLoadError.TIMEOUT -> FetchFailure.TIMEOUT
            else -> FetchFailure.UNKNOWN
        }

        fetchResult.set(DisplayableFetchResult(failure))
        Logger.debug(
                cachedAd.name +
                        " - onFetchError() triggered for instance id: " +
                        cachedAd.instanceId +
                        " with message \"" +
                        message +
                        "\""
        )
        cachedAd.isReady.set(false)
    }
}
