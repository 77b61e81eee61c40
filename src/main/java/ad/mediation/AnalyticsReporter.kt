package ad.mediation

import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.offerwall.EventType

/**
 * Writes each offer wall event (its type's code and parameters) to the SDK's log, until the
 * analytics event sender takes OfferWallEventReporter's events.
 */
class AnalyticsReporter(private val clockHelper: Utils.ClockHelper) : AnalyticsReporter2 {

    private fun report(type: EventType, vararg params: Pair<String, Any?>) =
        Logger.info("Offer Wall event ${type.code}: ${params.toMap()}")

    private fun latency(startTime: Long) = "latency" to clockHelper.currentTimeMillis - startTime

    override fun reportVcsRequest(vcsRequestParams: VirtualCurrencyRequestOptions) = report(
        EventType.OFFER_WALL_VCS_REQUEST,
        "currency_id" to vcsRequestParams.currencyId, "toast_on_reward" to vcsRequestParams.toastOnReward
    )

    override fun reportShow(showOptions: ShowOptions, scope: String?) = report(
        EventType.OFFER_WALL_SHOW, "scope" to scope, "close_on_redirect" to showOptions.closeOnRedirect,
        "custom_parameters" to !showOptions.customParams.isNullOrEmpty()
    )

    override fun reportShowSuccess(startTime: Long, showOptions: ShowOptions, scope: String?, requestId: String) =
        report(EventType.OFFER_WALL_SHOW_SUCCESS, "scope" to scope, "request_id" to requestId, latency(startTime))

    override fun reportShowFailure(
        startTime: Long, showOptions: ShowOptions, scope: String?, requestId: String, error: OfferWallError
    ) = report(EventType.OFFER_WALL_SHOW_FAILURE, "scope" to scope, "request_id" to requestId, latency(startTime), "ofw_error" to error)

    override fun reportClose(startTime: Long, showOptions: ShowOptions, scope: String?, requestId: String) =
        report(EventType.OFFER_WALL_CLOSE, "scope" to scope, "request_id" to requestId, latency(startTime))

    override fun reportVcsRequestSuccess(startTime: Long, response: VirtualCurrencySuccessfulResponse) = report(
        EventType.OFFER_WALL_VCS_REQUEST_SUCCESSFUL, "currency_id" to response.currencyId,
        "transaction_id" to response.latestTransactionId, "amount" to response.deltaOfCoins, latency(startTime),
        "is_default" to response.isDefault
    )

    override fun reportVcsRequestFailure(startTime: Long, error: VirtualCurrencyErrorResponse) = report(
        EventType.OFFER_WALL_VCS_REQUEST_FAILURE, "currency_id" to error.currencyId,
        "error_message" to error.serverErrorMessage, latency(startTime), "ofw_error" to error.error
    )
}
