package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementListener
import mediation.AdsRegistry

/**
 * The one listener of HyprMX's interstitial placements: it finds the placement's cached ad by name
 * in AdsRegistry (loading ads in the secondary map, the shown one in the primary) and reports to it.
 */
internal object HyprMXPlacementListener : PlacementListener {
    /**
     * Placements are matched by name only, so one name holds one loading ad and one shown ad at a
     * time.
     */
    private fun loading(placement: Placement) = AdsRegistry.secondaryMap[placement.name]

    private fun shown(placement: Placement) = AdsRegistry.primaryMap[placement.name]

    override fun onAdAvailable(placement: Placement) {
        // On success the entry stays in the secondary map; only a failure removes it.
        loading(placement)?.let { it.fetchFuture.set(DisplayableFetchResult(it)) }
    }

    override fun onAdNotAvailable(placement: Placement) {
        // Removed before the future is completed, so a later callback for this name finds no stale
        // entry.
        AdsRegistry.secondaryMap.remove(placement.name)?.fetchFuture
            ?.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "No HyprMX ad for ${placement.name}")))
    }

    override fun onAdStarted(placement: Placement) {
        shown(placement)?.adDisplay?.displayEventStream?.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdDisplayError(placement: Placement, error: String) {
        shown(placement)?.adDisplay?.displayEventStream
            ?.sendEvent(DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, error, RequestFailure.INTERNAL)))
    }

    override fun onAdClosed(placement: Placement, finished: Boolean) {
        // Closing always drops the shown ad's entry, whether or not the ad finished.
        AdsRegistry.primaryMap.remove(placement.name)?.adDisplay?.closeListener?.set(true)
    }
}
