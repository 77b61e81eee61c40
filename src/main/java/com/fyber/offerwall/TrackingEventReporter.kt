/*
 * Watches ad show lifecycle events and, for each tracked show, attaches callbacks to the ad's
 * display, click, close and reward futures. Those callbacks ping the winner's tracking URLs and
 * send analytics events. onEvent passes non-fill show events to trackAdEvents, which registers
 * every listener on the shared executor. The callbacks then call reportShowEvent and reportAdClick
 * or build their own events. Each analytics event goes through EventTracker.track with the
 * reporter's blocking sender. Latencies are measured with the injected clock against timestamps
 * held on the PlacementShow.
 */
package com.fyber.offerwall

import android.text.TextUtils
import com.fyber.fairbid.common.concurrency.FutureCallbacks
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.UserInfo
import ad.mediation.CompletionPayload
import ad.mediation.CustomParametersData
import ad.mediation.EventTracker
import com.fyber.offerwall.MediationEventReporter.Companion.toAuctionHeaders
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

class TrackingEventReporter constructor(
    executor: ScheduledThreadPoolExecutor,
    val eventTracker: MediationEventReporter,
    val clock: Utils.ClockHelper
) : EventStream.EventListener<AdLifecycleEvents.Event> {
    /**
     * The scheduled pool is kept only as a plain ExecutorService. Every future listener and every
     * HTTP trigger in this class runs on it.
     */
    val executor: ExecutorService = executor

    /**
     * Outcome passed to reportShowEvent. Each value selects which event is built, or whether the
     * work is handed to reportShowFailError.
     */
    enum class AdShowResult {
        SHOW_SUCCESS,
        SHOW_FAIL_OTHER,
        BILLABLE_SHOW_SUCCESS
    }

    /**
     * Only show events that are not from fill reach trackAdEvents. displayedAd and adDisplay are
     * asserted non-null, so a show event lacking either throws here.
     */
    override fun onEvent(value: AdLifecycleEvents.Event) {
        // Type 1 events are ad show events
        if (value.getEventType() == 1) {
            val adShowLifecycleEvent = value as AdLifecycleEvents.AdShowLifecycleEvent
            if (!adShowLifecycleEvent.fromFill) {
                trackAdEvents(adShowLifecycleEvent.displayedAd!!, adShowLifecycleEvent.adDisplay!!, adShowLifecycleEvent.mediationRequest)
            }
        }
    }

    /**
     * Runs when the ad-displayed future completes. A false or null result stops here without any
     * report or ping. For a refresh request no SHOW_SUCCESS is sent, but impression tracking still
     * happens. Adapters with a billable impression callback defer the impression ping to
     * onBillableImpressionResult, and the rest ping the impression URL right away.
     */
    private fun onAdDisplayed(adRequest: MediationRequest,
                              placementShow: PlacementShow,
                              result: AdDisplay,
                              isDisplaySuccessful: Boolean?,
                              throwable: Throwable?) {
        Logger.debug("TrackingEventReporter - result: $isDisplaySuccessful")

        if (isDisplaySuccessful != true) {
            return
        }

        if (!adRequest.isRefresh()) {
            reportShowEvent(
                AdShowResult.SHOW_SUCCESS,
                placementShow
            )
        }
        if (result.supportsBillableImpressionCallback()) {
            result.billableImpressionListener.addListener({ result, throwable ->
                onBillableImpressionResult(placementShow, result, throwable)
            }, executor)
        } else {
            // Manual impression
            val impressionURL = placementShow.winnerInfo.getTrackingUrls().impressionUrl
            if (!TextUtils.isEmpty(impressionURL)) {
                HttpClient.createHttpConnectionBuilder(impressionURL).build().trigger(executor)
            } else {
                Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad because impression URL was not found")
            }
        }
    }

    /**
     * Handles the first display result of a non-banner ad. Successes return at once because
     * onAdDisplayed reports them. Failures other than a timeout, including those with no error
     * object, become SHOW_FAIL_OTHER, unless the show source is REQUEST_WINNER, in which case
     * nothing is sent.
     */
    private fun onDisplayResult(placementShow: PlacementShow, result: DisplayResult, throwable: Throwable?) {
        Logger.debug("TrackingEventReporter - DisplayResult: $result")

        if (result.isSuccess) {
            return
        }

        val error = result.error

        if (error == null || error.errorType != DisplayResult.ErrorType.TIMEOUT) {
            if (placementShow.showSource != PlacementShow.ShowSource.REQUEST_WINNER) {
                reportShowEvent(
                    AdShowResult.SHOW_FAIL_OTHER,
                    placementShow,
                    result.errorMessage
                )
            }
            return
        }

        // On the timeout path both latencies count back from the clock's current time: one from
        // placementShow.timeout and one from the request timestamp. For example, now 9_000,
        // timeout 8_000 and request 5_000 give 1_000 and 4_000.
        val displayTimeout = result.displayTimeout
        val currentTimeMillis = clock.currentTimeMillis
        val realShowTimeout = currentTimeMillis - placementShow.timeout
        val fromRequestToDisplay = currentTimeMillis - placementShow.placementRequestResult.requestTimestamp
        val event = eventTracker.applyAutoRequesting(
            eventTracker.eventFactory.create(EventType.SHOW_FAIL_TIMEOUT),
            placementShow.placementRequestResult.adType,
            placementShow.placementRequestResult.placementIndex
        )

        MediationEventReporter.applyShowTimings(event, placementShow, realShowTimeout, fromRequestToDisplay)
        MediationEventReporter.applyFallbackInfo(event, placementShow)

        // The display timeout carried by the result is stored as a Long next to the measured
        // timings and the fallback info.
        event.details["display_timeout"] = displayTimeout.toLong()
        event.auctionData = placementShow.winnerInfo.toAuctionHeaders()

        EventTracker.track(eventTracker.blockingEventSender, event, "event", event, false)
    }

    /**
     * Used for banner clicks, where every click event arrives here. Only a true value pings the
     * click URL, when one is present, and reports AD_CLICK.
     */
    private fun onClickResult(placementShow: PlacementShow, successful: Boolean?) {
        if (successful == true) {
            // Manual click
            val clickURL = placementShow.winnerInfo.getTrackingUrls().clickUrl

            if (!TextUtils.isEmpty(clickURL)) {
                HttpClient.createHttpConnectionBuilder(clickURL).build().trigger(executor)
            }

            reportAdClick(placementShow)
        } else {
            Logger.debug("TrackingEventReporter - Click callback not successful")
        }
    }

    /**
     * Reached only for adapters with a billable impression callback. On true it makes the
     * impression ping that onAdDisplayed skipped and sends BILLABLE_SHOW_SUCCESS. A false or null
     * result sends nothing.
     */
    private fun onBillableImpressionResult(placementShow: PlacementShow, result: Boolean?, throwable: Throwable?) {
        Logger.debug("TrackingEventReporter - billable impression: $result")
        if (result == true) {
            val impressionURL = placementShow.winnerInfo.getTrackingUrls().impressionUrl
            if (!TextUtils.isEmpty(impressionURL)) {
                HttpClient.createHttpConnectionBuilder(impressionURL).build().trigger(executor)
            } else {
                Logger.debug("TrackingEventReporter - impression not being tracked for successfully shown ad because impression URL was not found")
            }
            reportShowEvent(AdShowResult.BILLABLE_SHOW_SUCCESS, placementShow)
        }
    }

    /**
     * Only a true close result is reported. Latency runs from the show success timestamp to now,
     * so a show at 2_000 and a close at 7_500 give 5_500.
     */
    private fun onCloseResult(placementShow: PlacementShow, closed: Boolean?, throwable: Throwable?) {
        if (closed == true) {
            val closeTime = clock.currentTimeMillis
            val latencyMs = closeTime - placementShow.showSuccessTimestamp
            val event = eventTracker.applyAutoRequesting(
                eventTracker.eventFactory.create(EventType.AD_CLOSE),
                placementShow.placementRequestResult.adType,
                placementShow.placementRequestResult.placementIndex
            )
            MediationEventReporter.applyPlacementShow(event, placementShow)
            event.auctionData = placementShow.winnerInfo.toAuctionHeaders()
            event.details["latency"] = latencyMs
            EventTracker.track(eventTracker.blockingEventSender, event, "event", event, false)
        }
    }

    /**
     * Both latencies are computed for every result: latency counts from placementShow.timeout and
     * totalLatency from the request timestamp. SHOW_FAIL_OTHER hands them, with the optional
     * message, to reportShowFailError. The two success kinds build and send their own events.
     */
    fun reportShowEvent(adShowResult: AdShowResult, placementShow: PlacementShow, errorMessage: String? = null) {
        var event: AnalyticsEvent?
        val showTime = clock.currentTimeMillis
        val latency = showTime - placementShow.timeout
        val totalLatency = showTime - placementShow.placementRequestResult.requestTimestamp

        when (adShowResult) {
            AdShowResult.SHOW_SUCCESS -> {
                event = eventTracker.applyAutoRequesting(
                    eventTracker.eventFactory.create(EventType.SHOW_SUCCESS),
                    placementShow.placementRequestResult.adType,
                    placementShow.placementRequestResult.placementIndex
                )

                MediationEventReporter.applyShowTimings(event, placementShow, latency, totalLatency)
                MediationEventReporter.applyFallbackInfo(event, placementShow)
                event.auctionData = placementShow.winnerInfo.toAuctionHeaders()
                // The ecpm value is taken from the fallback result through pricingOrNull.
                val ecpm = MediationEventReporter.pricingOrNull(placementShow.fallbackResult)
                event.details.put("ecpm", ecpm)
                event.details["user_id"] = UserInfo.getUserId()
                // Custom parameters are attached only when show options exist and their map is not
                // empty.
                placementShow.showOptions?.let { showOptions ->
                    val customParameters = showOptions.getCustomParameters()
                    showOptions.takeIf { customParameters.isNotEmpty() }?.let {
                        event.customParams = CustomParametersData(it.getCustomParameters())
                    }
                }
                EventTracker.track(eventTracker.blockingEventSender, event, "event", event, false)
            }
            AdShowResult.SHOW_FAIL_OTHER -> {
                eventTracker.reportShowFailError(placementShow, latency, totalLatency, errorMessage)
            }
            // A billable success carries show timings and auction headers. Unlike SHOW_SUCCESS, it
            // carries no fallback info, ecpm, user id or custom parameters.
            AdShowResult.BILLABLE_SHOW_SUCCESS -> {
                event = eventTracker.applyAutoRequesting(
                    eventTracker.eventFactory.create(EventType.BILLABLE_SHOW_SUCCESS),
                    placementShow.placementRequestResult.adType,
                    placementShow.placementRequestResult.placementIndex
                )

                MediationEventReporter.applyShowTimings(event, placementShow, latency, totalLatency)
                event.auctionData = placementShow.winnerInfo.toAuctionHeaders()
                EventTracker.track(eventTracker.blockingEventSender, event, "event", event, false)
            }
        }
    }

    /**
     * Sends AD_CLICK with latency measured from the show success timestamp. Callers ping the click
     * URL themselves before calling this.
     */
    fun reportAdClick(placementShow: PlacementShow) {
        val clickTime = clock.currentTimeMillis
        val latencyMs = clickTime - placementShow.showSuccessTimestamp
        val event = eventTracker.applyAutoRequesting(
            eventTracker.eventFactory.create(EventType.AD_CLICK),
            placementShow.placementRequestResult.adType,
            placementShow.placementRequestResult.placementIndex
        )
        MediationEventReporter.applyPlacementShow(event, placementShow)

        event.auctionData = placementShow.winnerInfo.toAuctionHeaders()
        event.details["latency"] = latencyMs
        EventTracker.track(eventTracker.blockingEventSender, event, "event", event, false)
    }

    /**
     * Does nothing unless the request result allows tracking. The displayed listener is attached
     * for every ad type. Banners follow every click event; other ads follow only the first.
     * Completions are tracked only for rewarded ads.
     */
    fun trackAdEvents(placementShow: PlacementShow, result: AdDisplay, adRequest: MediationRequest) {
        if (!placementShow.placementRequestResult.shouldTrack()) {
            return
        }
        val adType = placementShow.placementRequestResult.adType

        // Shows
        result.adDisplayedListener.addListener(
            { isDisplaySuccessful, throwable -> onAdDisplayed(adRequest, placementShow, result, isDisplaySuccessful, throwable) },
            executor
        )

        if (placementShow.placementRequestResult.adType != Constants.AdType.BANNER) {
            // Display results and closes are only tracked for non-banner ads
            result.displayEventStream.firstEventFuture.addListener({ displayResult, throwable ->
                onDisplayResult(placementShow, displayResult, throwable)
            }, executor)

            result.closeListener.addListener({ closed, throwable ->
                onCloseResult(placementShow, closed, throwable)
            }, executor)
        }

        // Clicks
        if (adType == Constants.AdType.BANNER) {
            // Banner clicks subscribe to the whole stream, so each click during the banner's life
            // is handled by onClickResult.
            result.clickEventStream.addListener({ clickSuccessful ->
                onClickResult(placementShow, clickSuccessful)
            }, executor)
        } else {
            // For other ads only the first click future is watched. The click is reported whenever
            // that future completes without an exception, whatever Boolean it holds.
            result.clickEventStream.firstEventFuture.addListener(object : FutureCallbacks.TypedCallback<Boolean>(result.clickEventStream.firstEventFuture) {
                override fun onComplete(clickSuccessful: Boolean?, exception: Exception?) {
                    if (exception == null) {
                        // Manual click
                        val clickURL = placementShow.winnerInfo.getTrackingUrls().clickUrl

                        if (!TextUtils.isEmpty(clickURL)) {
                            HttpClient.createHttpConnectionBuilder(clickURL).build().trigger(executor)
                        }

                        reportAdClick(placementShow)
                    } else {
                        Logger.debug("TrackingEventReporter - Click callback not successful - $exception")
                    }
                }
            }, executor)
        }

        // Completions
        if (adType == Constants.AdType.REWARDED) {
            // Only a true reward result is tracked. It first posts to the completion URL if one
            // exists, then sends AD_COMPLETION.
            val future = result.rewardListener
            future.addListener(object : FutureCallbacks.TypedCallback<Boolean>(future) {
                override fun onComplete(completionSuccessful: Boolean?, exception: Exception?) {
                    if (completionSuccessful == true) {
                        val url = placementShow.winnerInfo.getTrackingUrls().completionUrl

                        if (!TextUtils.isEmpty(url)) {
                            val showOptions = placementShow.showOptions
                            // The completion POST body is built up in this payload. Parts that
                            // fail to serialize are left out, but the request is still sent.
                            val reporter = CompletionPayload()

                            if (showOptions != null) {
                                try {
                                    val customParameters = showOptions.getCustomParameters()

                                    // Custom parameters are copied into a JSON object. A
                                    // JSONException skips them and leaves the rest of the body
                                    // intact.
                                    if (!customParameters.isNullOrEmpty()) {
                                        val customParamJSON = JSONObject(customParameters)
                                        reporter.body.put("custom_parameters", customParamJSON)
                                    }
                                } catch (e: JSONException) {
                                    // just don't add custom parameters
                                }
                            }

                            try { // track digest
                                val date = Date()
                                // The timestamp is in whole seconds, so 12_345_678 ms becomes
                                // 12_345.
                                val timestamp = date.time / 1000
                                reporter.body.put("timestamp", timestamp)
                                // The same Date feeds both the timestamp and the digest.
                                // hash_value is a SHA512 digest of the completion URL, then the
                                // date formatted by CompletionPayload.dateFormat, then a fixed
                                // suffix, joined in that order.
                                val dateString = CompletionPayload.dateFormat.format(date)

                                // Compute digest
                                val digest = Utils.generateDigestForString(
                                    java.lang.String.format(Locale.ENGLISH, "%s%sYOUR_HASH_SALT", url, dateString),
                                    "SHA512"
                                )
                                reporter.body.put("hash_value", digest)
                            } catch (je: JSONException) {
                                // If the digest fails the completion is still tracked
                            }

                            // The body goes out as JSON on the shared executor, whether or not
                            // custom parameters or the digest were added.
                            HttpClient.createHttpConnectionBuilder(url)
                                .withPostBodyProvider(JsonPostBodyProvider(reporter.body))
                                .build()
                                .trigger(executor)
                        }

                        val completionTime = clock.currentTimeMillis
                        // Completion latency runs from the show success timestamp, the same base
                        // used for clicks and closes.
                        val latencyMs = completionTime - placementShow.showSuccessTimestamp

                        val event = eventTracker.applyAutoRequesting(
                            eventTracker.eventFactory.create(EventType.AD_COMPLETION),
                            placementShow.placementRequestResult.adType,
                            placementShow.placementRequestResult.placementIndex
                        )
                        MediationEventReporter.applyPlacementShow(event, placementShow)

                        event.auctionData = placementShow.winnerInfo.toAuctionHeaders()
                        event.details["latency"] = latencyMs
                        EventTracker.track(eventTracker.blockingEventSender, event, "event", event, false)
                    } else {
                        Logger.debug("TrackingEventReporter - Completion callback not successful - $exception")
                    }
                }
            }, executor)
        }
    }
}
