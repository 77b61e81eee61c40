/*
 * Interstitial form of FullscreenCachedAd: it fixes the ad type to INTERSTITIAL, sets the log name
 * and passes placementId as the instance id. All showing and readiness behaviour comes from the
 * base class.
 */
package ad.mediation

import com.fyber.fairbid.adtransparency.interceptors.unityads.UnityAdsInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.unity3d.ads.UnityAds

internal class UnityInterstitialCachedAd(
    metadataProvider: UnityAdsInterceptor,
    adDisplay: AdDisplay,
    activityProvider: ActivityProvider,
    placementId: String
) : FullscreenCachedAd(
    metadataProvider,
    adDisplay,
    activityProvider,
    placementId
) {
    override val adType: Constants.AdType
        get() = Constants.AdType.INTERSTITIAL
    override val name: String
        get() = "UnityAdsInterstitialCachedAd"
    /**
     * Each read returns a lambda that ignores the completion state, so an interstitial takes no
     * action when it finishes.
     */
    override val showCompletionCallback: (UnityAds.UnityAdsShowCompletionState) -> Unit
        get() = { }

}
