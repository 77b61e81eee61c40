/*
 * Drives a Unity Ads rewarded placement through MediationAgent. requestAd calls requestMainThread,
 * and the onRequestMainThread override creates a random id, stores it as creativeIdentifier and
 * loads the placement with it. showAd reuses whatever id the last load stored, so a show should
 * follow a load. Load failures are mapped to the agent's failure calls. Show callbacks forward
 * start, click, completion and close to the agent.
 */
package com.velvovik.adapters.unity

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

class UnityRewardedAd(placementId: String) : MediationAgent(placementId),
    IUnityAdsLoadListener, IUnityAdsShowListener {

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        creativeIdentifier = UUID.randomUUID().toString()
        UnityAds.load(
            placementId,
            UnityAdsLoadOptions().also { it.objectId = creativeIdentifier },
            this
        )
    }

    override fun onUnityAdsAdLoaded(placementId: String?) {
        onAdLoaded()
    }

    override fun onUnityAdsFailedToLoad(
        placementId: String?,
        error: UnityAds.UnityAdsLoadError?,
        message: String?
    ) {
        when {
            // NO_FILL maps to 3, INVALID_ARGUMENT maps to 6 with the message, INITIALIZE_FAILED
            // maps to "Not initialized", and TIMEOUT maps to 2. Any other or null error passes the
            // message with 0.
            error == UnityAds.UnityAdsLoadError.NO_FILL -> onAdFailedToLoad(3)
            error == UnityAds.UnityAdsLoadError.INVALID_ARGUMENT -> onAdFailedToLoad(
                message,
                6
            )
            error == UnityAds.UnityAdsLoadError.INITIALIZE_FAILED -> onAdFailedToLoad("Not initialized", 0)
            error == UnityAds.UnityAdsLoadError.TIMEOUT -> onAdFailedToLoad(2)
            else -> onAdFailedToLoad(message, 0)
        }
    }

    override fun showAd(activity: Activity) {
        // A finishing activity is rejected with showFailed before the SDK is called.
        if (activity.isFinishing) {
            showFailed("Target activity is finishing")
            return
        }
        UnityAds.show(
            activity,
            placementId,
            UnityAdsShowOptions().also { it.objectId = creativeIdentifier },
            this
        )
    }

    override fun onUnityAdsShowFailure(
        placementId: String?,
        error: UnityAds.UnityAdsShowError?,
        message: String?
    ) {
        // Failures for another placement, or with a missing error or message, are ignored without
        // reporting.
        if (placementId != this.placementId || error == null || message == null) return
        // Timeouts, internal errors and messages containing "Show Invocation Timeout" are dropped
        // silently. Anything else is reported as the error name, a space, then the message.
        when {
            error == UnityAds.UnityAdsShowError.TIMEOUT -> return
            error == UnityAds.UnityAdsShowError.INTERNAL_ERROR -> return
            message.indexOf("Show Invocation Timeout") >= 0 -> return
            else -> showFailed(error.name + " " + message)
        }
    }

    override fun onUnityAdsShowStart(placementId: String?) {
        onAdShown()
    }

    override fun onUnityAdsShowClick(placementId: String?) {
        onAdClicked()
    }

    override fun onUnityAdsShowComplete(
        placementId: String?,
        state: UnityAds.UnityAdsShowCompletionState?
    ) {
        // The reward is granted only for COMPLETED. A skipped show, or one that ends in any other
        // state, still closes the ad.
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            onAdCompleted()
        }
        onAdClosed()
    }

}
