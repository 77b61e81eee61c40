/*
 * Turns offer wall lifecycle and virtual currency callbacks into analytics events. Each report
 * method gets an event of its type from the factory, fills its params (and, for show-related
 * events, a ShowIds target), then passes it to the sender with false. SDK start is the exception:
 * it is handed entirely to the start reporter. Timed reports take a caller-supplied start time and
 * compute latency on the injected clock, so callers must read startTime from that same clock
 * before the operation begins.
 */
package com.fyber.offerwall

import ad.mediation.OfferWallEventSender
import mediation.ShowIds
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import ad.mediation.AnalyticsReporter2

internal class OfferWallEventReporter(
    private val sdkStartReporter: SdkStartReporter,
    private val eventFactory: AnalyticsEvent.EventFactory,
    private val blockingEventSender: OfferWallEventSender,
    private val clockHelper: Utils.ClockHelper,
) : AnalyticsReporter2 {

    override fun reportSdkStart() {
        sdkStartReporter.sendStartEvent()
    }

    override fun reportVcsRequest(vcsRequestParams: VirtualCurrencyRequestOptions) {
        eventFactory.create(EventType.OFFER_WALL_VCS_REQUEST).also {
            it.params["currency_id"] = vcsRequestParams.currencyId
            it.params["toast_on_reward"] = vcsRequestParams.toastOnReward
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }

    override fun reportPrivacyConsent(privacyConsent: OfferWallPrivacyConsent) {
        eventFactory.create(EventType.OFFER_WALL_PRIVACY_CONSENT).also {
            it.params["privacy_standard"] = privacyConsent.privacyStandard
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }

    override fun reportShowFailure(
        startTime: Long, showOptions: ShowOptions,
        scope: String?, requestId: String, error: OfferWallError
    ) {
        // Latency is the current clock reading minus the caller's start time. For example,
        // startTime 1000 and a reading of 1350 record 350. A start time taken from a different
        // clock would make the value meaningless.
        val latency = clockHelper.currentTimeMillis.minus(startTime)
        eventFactory.create(EventType.OFFER_WALL_SHOW_FAILURE).also {
            // The request id and scope tie this failure to its show attempt. A null scope is
            // passed through unchanged.
            it.target = ShowIds(requestId, scope)
            it.params["latency"] = latency
            it.params["ofw_error"] = error
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }

    override fun reportVcsRequestFailure(
        startTime: Long, error: VirtualCurrencyErrorResponse,
    ) {
        val latency = clockHelper.currentTimeMillis.minus(startTime)
        eventFactory.create(EventType.OFFER_WALL_VCS_REQUEST_FAILURE).also {
            // Params are filled in place on the created event, so the server message and the
            // nested error from the same response travel together in one event.
            it.params.apply {
                put("currency_id", error.currencyId)
                put("error_message", error.serverErrorMessage)
                put("latency", latency)
                put("ofw_error", error.error)
            }
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }

    override fun reportVcsRequestSuccess(
        startTime: Long, response: VirtualCurrencySuccessfulResponse,
    ) {
        val latency = clockHelper.currentTimeMillis.minus(startTime)
        eventFactory.create(EventType.OFFER_WALL_VCS_REQUEST_SUCCESSFUL).also {
            it.params.apply {
                put("currency_id", response.currencyId)
                put("transaction_id", response.latestTransactionId)
                put("amount", response.deltaOfCoins)
                put("latency", latency)
                // The is_default flag is copied from the response as is, next to the coin delta
                // and transaction id.
                put("is_default", response.isDefault)
            }
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }

    override fun reportShowSuccess(
        startTime: Long, showOptions: ShowOptions,
        scope: String?, requestId: String,
    ) {
        val latency = clockHelper.currentTimeMillis.minus(startTime)
        eventFactory.create(EventType.OFFER_WALL_SHOW_SUCCESS).also {
            // This uses the same ShowIds pairing as the failure and close events, so all outcomes
            // of one show share a target.
            it.target = ShowIds(requestId, scope)
            it.params["latency"] = latency
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }

    override fun reportClose(
        startTime: Long, showOptions: ShowOptions, scope: String?, requestId: String,
    ) {
        val latency = clockHelper.currentTimeMillis.minus(startTime)
        eventFactory.create(EventType.OFFER_WALL_CLOSE).also {
            it.target = ShowIds(requestId, scope)
            it.params["latency"] = latency
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }

    override fun reportShow(showOptions: ShowOptions, scope: String?) {
        eventFactory.create(EventType.OFFER_WALL_SHOW).also {
            it.params["close_on_redirect"] = showOptions.closeOnRedirect
            // Only whether custom parameters exist is reported, never their contents. A null or
            // empty collection gives false, and any entry gives true.
            it.params["custom_parameters"] = !showOptions.customParams.isNullOrEmpty()
            // The request id here is null, unlike the success, failure and close events, which all
            // pass one.
            it.target = ShowIds(null, scope)
        }.let {
            blockingEventSender.sendEvent(it, false)
        }
    }
}
