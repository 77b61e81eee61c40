/*
 * Handles a failed placement show. It sends a lifecycle failure event unless the request is a
 * banner refresh. It tracks SHOW_FAILURE_NO_FILL for non-banner no-fill results. It then passes
 * the result to the optional display callback.
 */
package com.fyber.offerwall

import ad.mediation.AdTypeMapper
import ad.mediation.RequestInfo
import ad.mediation.EventTracker
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * Implements (DisplayResult) -> Unit, so DisplayManager calls it as onShowError(result).
 */
class ShowErrorAction(
    private val mediationRequest: MediationRequest,
    private val adType: Constants.AdType,
    private val displayManager: DisplayManager,
    private val placementIndex: Int,
    private val onDisplayResult: ((DisplayResult, PlacementShow, AdDisplay) -> Unit)?,
    private val placementShow: PlacementShow
) : (DisplayResult) -> Unit {

    override fun invoke(result: DisplayResult) {
        // A failed banner refresh produces no lifecycle event. Every other failure is sent by
        // placement index and ad type.
        if (!(mediationRequest.isRefresh && adType == Constants.AdType.BANNER)) {
            displayManager.adLifecycleEventStream.events.sendEvent(
                AdLifecycleEvents.AdShowLifecycleEvent(
                    placementIndex,
                    result,
                    adType
                )
            )
        }

        // Only non-banner placements report a show failure for a missing fill
        if (result.fetchFailure == RequestFailure.NO_FILL &&
            adType != Constants.AdType.BANNER
        ) {
            val analyticsReporter = displayManager.analyticsReporter
            val event = analyticsReporter.applyAutoRequesting(
                analyticsReporter.eventFactory.create(EventType.SHOW_FAILURE_NO_FILL),
                adType,
                placementIndex
            ).apply {
                requestInfo = RequestInfo(
                    null,
                    null,
                    AdTypeMapper.toEventAdType(adType),
                    placementIndex,
                    null,
                    null
                ).apply {
                    success = false
                }
            }
            EventTracker.track(
                analyticsReporter.blockingEventSender,
                event,
                "event",
                event,
                false
            )
        }

        onDisplayResult?.let {
            // The callback receives a newly built empty AdDisplay, not the PlacementShow's own
            // display with its event streams.
            it(result, placementShow, AdDisplay.newBuilder().build())
        }
    }
}
