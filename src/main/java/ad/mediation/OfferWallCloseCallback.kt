/*
 * When the offer wall closes, this reports the close with the show start time and options, then
 * notifies whichever listener the shared reference holds at that moment, passing along the network
 * name.
 */
package ad.mediation

import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import java.util.concurrent.atomic.AtomicReference

class OfferWallCloseCallback(
    val listenerRef: AtomicReference<OfferWallListener>,
    val analyticsReporter: AnalyticsReporter2,
    val startTime: Long,
    val showOptions: ShowOptions
) : AdCallbackDispatcher() {

    override fun onClosed(networkName: String?, requestId: String) {
        analyticsReporter.reportClose(startTime, showOptions, networkName, requestId)

        listenerRef.get().onClose(networkName)
    }
}
