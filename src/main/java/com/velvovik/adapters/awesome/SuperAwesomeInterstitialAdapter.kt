/*
 * Drives one fullscreen placement through one of two SDK paths chosen at construction. The v2 path
 * registers with SuperAwesomeAgentRegistry, which shares one listener across placements; the other
 * path sets this adapter on SAInterstitialAd directly. Both paths report loaded at once when the
 * SDK check (j or n) returns true, and otherwise start a load. Show-related events are forwarded
 * only after showAd has set showRequested, and a close or show failure clears it, so each show
 * yields one close or one failure.
 */
package com.velvovik.adapters.awesome

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MissingIdException
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVideoAd

class SuperAwesomeInterstitialAdapter @Throws(MissingIdException::class) constructor(
    private val placement: Int,
    private val useV2Api: Boolean,
    private val rewardOnComplete: Boolean
) : MediationAgent(placement.toString()), SAInterface {

    private var showRequested = false

    init {
        // Placement 0 is treated as missing and throws MissingIdException, so getAdId never
        // returns 0 for a constructed adapter.
        if (placement == 0) throw MissingIdException("id")
        isShowWithoutNetwork = false
    }

    fun getAdId(): Int = placement

    override fun onRequestMainThread() {
        if (useV2Api) {
            SuperAwesomeAgentRegistry.instance.register(this)
        } else {
            SAInterstitialAd.y(this)
            if (SAInterstitialAd.n(placement)) {
                onAdLoaded()
            } else {
                SAInterstitialAd.s(placement, findActivity())
            }
        }
    }

    override fun onEvent(id: Int, event: SAEvent?) {
        when (event) {
            SAEvent.adEmpty -> {
                onAdFailedToLoad(3)
            }
            SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> {
                onAdLoaded()
            }
            SAEvent.adFailedToLoad -> {
                onAdFailedToLoad("Load failed", 0)
            }
            SAEvent.adShown -> if (showRequested) {
                onAdShown()
            }
            SAEvent.adClicked -> {
                if (showRequested) onAdClicked()
            }
            SAEvent.adEnded -> {
                // adEnded counts as completion only when rewardOnComplete is set, and the same
                // flag is passed to SAVideoAd.v before a v2 show.
                if (showRequested && rewardOnComplete) onAdCompleted()
            }
            SAEvent.adFailedToShow -> {
                if (showRequested) {
                    showRequested = false
                    showFailed("Internal")
                }
            }
            SAEvent.adClosed -> {
                if (showRequested) {
                    showRequested = false
                    onAdClosed()
                }
            }
            else -> Unit
        }
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        try {
            val ad = if (useV2Api) SAVideoAd.d(placement)
            else SAInterstitialAd.h(placement)
            // The creative id falls back to the placement when the ad or its nested fields are
            // null; for example, placement 42 gives creativeIdentifier "42". Any error is
            // swallowed, because the base onAdLoaded has already run.
            val id = ad?.s?.b_4 ?: placement
            creativeIdentifier = id.toString()
        } catch (_: Throwable) {
        }
    }

    override fun requestAd() = requestMainThread()

    override fun showAd(activity: Activity) {
        showRequested = true
        if (useV2Api) {
            if (SAVideoAd.j(placement)) {
                SAVideoAd.v(rewardOnComplete)
                SAVideoAd.y(getAdSettings().isMutedAdSounds)
                SAVideoAd.p(placement, activity)
            } else onAdNotReadyToShow()

        } else {
            if (SAInterstitialAd.n(placement)) {
                SAInterstitialAd.u(placement, activity)
            } else onAdNotReadyToShow()
        }
    }
}
