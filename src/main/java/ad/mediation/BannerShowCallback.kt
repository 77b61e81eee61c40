/*
 * Reacts to the outcome of a banner mediation request future. A failure is logged, passed to
 * onFailure, published as a banner show lifecycle event carrying a request error, and reported as
 * a show attempt. A success hands the request info to the DisplayManager to show the placement,
 * and onShown receives the display result.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureCallbacks
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.offerwall.EventType
import com.fyber.offerwall.AdLifecycleEvents
import com.fyber.offerwall.AdRequestInfo
import com.fyber.offerwall.MediationEventReporter
import com.fyber.offerwall.PlacementShow
import com.fyber.offerwall.DisplayManager

class BannerShowCallback(future: SettableFuture<AdRequestInfo>,
                         @JvmField val onFailure: (Throwable) -> Unit,
                         @JvmField val ad: DisplayManager,
                         @JvmField val placementId: Int,
                         @JvmField val timeoutMillis: Long,
                         @JvmField val onShown: (DisplayResult, PlacementShow, AdDisplay) -> Unit) : FutureCallbacks.TypedCallback<AdRequestInfo>(future) {

    override fun onComplete(result: AdRequestInfo?, throwable: Exception?) {
        // A non-null exception takes precedence even if a result is also present; when both are
        // null, nothing happens.
        throwable?.let {
            Logger.error("DisplayManager - Mediation Failed", throwable)
            onFailure(throwable)

            // A missing exception message becomes "Unknown" in the error.
            val displayResult = DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.REQUEST_ERROR,
                    throwable.message ?: "Unknown",
                    RequestFailure.UNKNOWN
                )
            )

            val adType = Constants.AdType.BANNER
            ad.adLifecycleEventStream.events.sendEvent(AdLifecycleEvents.AdShowLifecycleEvent(placementId, displayResult, adType))

            // report the failed show attempt
            val eventFactory: MediationEventReporter = ad.analyticsReporter
            val event = eventFactory.applyAutoRequesting(eventFactory.eventFactory.create(EventType.SHOW_ATTEMPT), adType, placementId)
            // The request info carries only the mapped ad type and the placement id; its other
            // fields stay null.
            event.requestInfo = RequestInfo(null, null, AdTypeMapper.toEventAdType(adType), placementId, null, null)
            EventTracker.track(eventFactory.blockingEventSender, event, "event", event, false)
            // Returns early so the failure path never reaches the show call below.
            return
        }

        result?.let {
            ad.showPlacement(it, timeoutMillis, null, onShown)
        }
    }
}
