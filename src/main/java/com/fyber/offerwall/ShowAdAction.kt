/*
 * Handles the successful side of a placement show. onWinnerSelected runs once per shown winner.
 * For banners it schedules the 5 second timeout and forwards the first display event to the
 * callback. For every type it sends the show lifecycle event, hands off to
 * DisplayManager.awaitDisplayed and registers impression recording. The companion functions run
 * later on the display manager's executor. recordImpression stores a past_impressions row under a
 * lock on the impressions store and tracks BANNER_REFRESH_SUCCESS for banner refreshes.
 * notifyResult passes a non-null display result to the optional callback.
 */
package com.fyber.offerwall

import com.fyber.offerwall.MediationEventReporter.Companion.toAuctionHeaders
import com.fyber.offerwall.MediationEventReporter.Companion.toNetworkInfo
import com.fyber.offerwall.MediationEventReporter.Companion.toRequestInfo
import ad.mediation.EventTracker
import ad.mediation.OfferWallRequests
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.user.UserInfo
import java.util.Date

/**
 * Built once per showPlacement call, capturing the state its listeners need after that call
 * returns.
 */
class ShowAdAction(
    private val adType: Constants.AdType,
    private val displayManager: DisplayManager,
    private val placementShow: PlacementShow,
    private val mediationRequest: MediationRequest,
    private val placementIndex: Int,
    private val onDisplayResult: ((DisplayResult, PlacementShow, AdDisplay) -> Unit)?,
    private val placementRequestResult: AdRequestInfo
) {
    /**
     * Registers listeners and returns without waiting for display. Only banners get
     * onDisplayResult forwarding from this method; other types reach that callback only through
     * ShowErrorAction.
     */
    internal fun onWinnerSelected(
        adDisplay: AdDisplay,
        winner: NetworkResult
    ) {
        if (adType == Constants.AdType.BANNER) {
            // If the stream gets no event within 5 seconds, this posts a BannerErrorResult into
            // the same stream.
            displayManager.scheduleBannerTimeout(adDisplay, adType)

            adDisplay.displayEventStream.firstEventFuture.addListener(
                { displayResult, throwable: Throwable? ->
                    notifyResult(
                        onDisplayResult,
                        placementShow,
                        adDisplay,
                        displayResult,
                        throwable
                    )
                }, displayManager.executorService
            )
        }

        // Sent for every ad type once a winner is chosen, before any display outcome is known.
        displayManager.adLifecycleEventStream.events.sendEvent(
            AdLifecycleEvents.AdShowLifecycleEvent(
                placementShow,
                adDisplay
            )
        )

        displayManager.awaitDisplayed(
            displayManager.placementsHandler,
            mediationRequest,
            adDisplay,
            adType,
            placementIndex
        )

        // Impression recording depends only on the displayed value, not on the activity start that
        // awaitDisplayed also waits for.
        adDisplay.adDisplayedListener.addListener(
            { displayed, throwable: Throwable? ->
                recordImpression(
                    winner,
                    displayManager,
                    placementIndex,
                    mediationRequest,
                    adType,
                    placementRequestResult,
                    displayed,
                    throwable
                )
            }, displayManager.executorService
        )
    }

    companion object {

        /**
         * The throwable is unused. Only displayed == true does any work, so false, null or a
         * failed future records nothing.
         */
        @Suppress("UNUSED_PARAMETER")
        fun recordImpression(
            winner: NetworkResult,
            displayManager: DisplayManager,
            placementIndex: Int,
            mediationRequest: MediationRequest,
            adType: Constants.AdType,
            placementRequestResult: AdRequestInfo,
            displayed: Boolean?,
            t: Throwable?
        ) {
            if (displayed == true) {
                val networkModel = winner.networkModel
                val impressionsStore = displayManager.impressionsStore
                val adUnitId = networkModel.adUnitId
                val networkId = networkModel.networkId

                // Row id of the stored impression, -1 when the insert failed
                val insertedRowId: Long = synchronized(impressionsStore) {
                    // The writable database is opened and closed inside the lock for each call, so
                    // concurrent impressions are written one at a time.
                    var database: SQLiteDatabase? = null
                    try {
                        database = impressionsStore.databaseHelper.writableDatabase
                        val values = ContentValues()
                        values.put("placement_id", placementIndex)
                        values.put("ad_unit_id", adUnitId)
                        values.put("network_id", networkId)
                        // Stored in whole seconds. For example, 12,345 ms becomes 12.
                        values.put("timestamp", Date().time / 1000L)
                        // The row id returned by insert is the value of the try expression.
                        // Android's insert returns -1 when the row is rejected.
                        database.insert("past_impressions", null, values)
                    } catch (e: SQLiteException) {
                        Logger.error("SQLiteException when inserting in the database", e)
                        -1L
                    } catch (e: RuntimeException) {
                        Logger.error("RuntimeException when inserting in the database", e)
                        -1L
                    } finally {
                        database?.close()
                    }
                }

                // Row ids start at 1, so a positive id marks success. Both exception paths and a
                // rejected insert give -1, which marks failure.
                mediationRequest.setImpressionStoreUpdated(insertedRowId > 0L)

                // Track an event for banner refreshed success in case we trigger a refresh for a banner
                if (mediationRequest.isRefresh &&
                    Constants.AdType.BANNER == adType
                ) {
                    val analyticsReporter = displayManager.analyticsReporter
                    val refreshEvent = analyticsReporter.eventFactory.create(EventType.BANNER_REFRESH_SUCCESS)
                    val requestAdType = mediationRequest.adType
                    // The refresh event is built from the request's ad type and then filled with
                    // request info, winner network info, auction headers, refresh interval, eCPM
                    // and user id.
                    val event = OfferWallRequests.requestOfferWall(
                        requestAdType,
                        "mediationRequest.adType",
                        mediationRequest,
                        analyticsReporter,
                        refreshEvent,
                        requestAdType
                    ).apply {
                        requestInfo = mediationRequest.toRequestInfo()
                    }.apply {
                        networkInfo = winner.networkModel.toNetworkInfo()
                    }.apply {
                        headers =
                            placementRequestResult.winnerAuctionData.toAuctionHeaders()
                    }.apply {
                        params["refresh_interval"] =
                            mediationRequest.bannerRefreshInterval
                    }.apply {
                        params["ecpm"] = MediationEventReporter.pricingOrNull(winner)
                    }.apply {
                        params["user_id"] = UserInfo.getUserId()
                    }

                    // With no fallback result, fallback is false and both fallback_name and
                    // fallback_reason are null.
                    val fallbackInfo = placementRequestResult.fallbackResult
                    event.apply {
                        params["fallback"] = fallbackInfo?.fallback ?: false
                    }.apply {
                        params["fallback_name"] = fallbackInfo?.fallbackName
                    }.apply {
                        params["fallback_reason"] = fallbackInfo?.reason?.value
                    }

                    EventTracker.track(
                        analyticsReporter.blockingEventSender,
                        event,
                        "event",
                        event,
                        false
                    )
                }
            }
        }

        /**
         * A null display result, as when the first-event future fails, is dropped without
         * reporting the throwable.
         */
        fun notifyResult(
            onDisplayResult: ((DisplayResult, PlacementShow, AdDisplay) -> Unit)?,
            placementShow: PlacementShow,
            adDisplay: AdDisplay,
            displayResult: DisplayResult?,
            throwable: Throwable?
        ) {
            if (displayResult != null) {
                onDisplayResult?.let { it(displayResult, placementShow, adDisplay) }
            }
        }
    }
}
