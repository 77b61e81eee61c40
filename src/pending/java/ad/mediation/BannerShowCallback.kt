package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.a_2.a_3
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.offerwall.EventType
import com.fyber.offerwall.s1
import com.fyber.offerwall.s3_2
import com.fyber.offerwall.PlacementShow
import com.fyber.offerwall.x3_2

class BannerShowCallback(future: ListenableFuture<s1>,
                         @JvmField val onFailure: (Throwable) -> Unit,
                         @JvmField val ad: x3_2,
                         @JvmField val placementId: Int,
                         @JvmField val timeoutMillis: Long,
                         @JvmField val onShown: (DisplayResult, PlacementShow?, AdDisplay) -> Unit) : a_3(future) {

    /**
     * Exactly one branch runs. A non-null throwable reports the failure and returns. Otherwise a
     * non-null result is shown. If both are null, nothing happens.
     */
    override fun a(result: Any?, throwable: Exception?) {
        throwable?.let {
            Logger.error("DisplayManager - Mediation Failed", throwable)
            // The failure callback runs before the display event and the show-attempt event are
            // sent.
            onFailure(throwable)

            // An exception without a message is reported with the text "Unknown".
            val displayResult = DisplayResult(
                DisplayResult.Error(
                    DisplayResult.ErrorType.REQUEST_ERROR,
                    throwable.message ?: "Unknown",
                    RequestFailure.UNKNOWN
                )
            )

            val adType = Constants.AdType.BANNER
            ad.b.a.sendEvent(s3_2.d_2(placementId, displayResult, adType))

            // report the failed show attempt
            val eventFactory = ad.d
            val event = eventFactory.G(eventFactory.a.a(EventType.SHOW_ATTEMPT), adType, placementId)
            // Only the mapped ad type and placement id are filled in; the other detail fields stay
            // null.
            event.d = PlacementShowDetails(null, null, AdTypeMapper.map(adType), placementId, null, null)
            EventSender.send(eventFactory.f, event, "event", event, false)
            return
        }

        result as s1?
        result?.let {
            // Shown with the configured timeout; onShown receives the display outcome.
            ad.b(it, timeoutMillis, null, onShown)
        }
    }
}
