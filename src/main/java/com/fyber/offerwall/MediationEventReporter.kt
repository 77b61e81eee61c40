/*
 * Builds analytics events for mediation outcomes and passes each one to EventTracker with the
 * blocking event sender. The outcomes covered are auctions, FMP and PMN loads, banner refreshes,
 * third-party network fetches, fills and shows. Most report methods first create an event of one
 * EventType from the factory. They then pass it through applyAutoRequesting, which returns a copy
 * carrying the placement's auto-request setting when that setting differs from the global one.
 * Many also pass it through applyAuctionContext, which returns a further copy with network,
 * request and auction-header info, and then set privacy data and their own params on that final
 * copy. Companion helpers turn network models, mediation requests and auction data into the
 * event's info objects, and only reportMediationStart may hold an event back until adapter
 * statuses are ready.
 */
package com.fyber.offerwall

import android.text.TextUtils
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import ad.mediation.AdTypeMapper
import ad.mediation.AdUnit
import ad.mediation.AdUnitNetworkInfo
import ad.mediation.AuctionHeaders
import ad.mediation.EventTracker
import ad.mediation.ClockCache
import ad.mediation.NetworkInfo
import ad.mediation.NetworkInfoWithReason
import ad.mediation.OfferWallEventSender
import ad.mediation.RequestInfo
import ad.mediation.ScreenUtils
import mediation.AdapterStatusRepository
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Implements EventSink through the two manual-refresh overrides below. The Lazy
 * autoRequestController is resolved inside applyAutoRequesting on its first call. That includes
 * banner events, because value is read before the ad-type check.
 */
class MediationEventReporter(
    val eventFactory: AnalyticsEvent.EventFactory,
    val privacyParamsFactory: PrivacyParams.Factory,
    ioExecutorService: ScheduledThreadPoolExecutor,
    val clockHelper: Utils.ClockHelper,
    val screenUtils: ScreenUtils,
    val blockingEventSender: OfferWallEventSender,
    val trackingIDsUtils: TrackingIDsUtils,
    val fullscreenAdCloseTimestampTracker: ClockCache,
    val autoRequestController: Lazy<AutoRequestController>,
    val sdkStartReporter: SdkStartReporter
) : EventSink {

    /**
     * Exposes the constructor's pool as a ScheduledExecutorService. reportMediationStart queues
     * its deferred send on it, so that event is tracked on a pool thread rather than on the
     * caller's thread.
     */
    val ioExecutorService: ScheduledExecutorService = ioExecutorService

    /**
     * With no network model, the event's network info carries only the ad unit id. auctionData
     * supplies the five header fields, and they are all null when auctionData is null.
     */
    fun reportAuctionFmpResponseFailure(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        fallback: Boolean
    ) {
        // Typed null, so applyAuctionContext takes its AdUnitNetworkInfo branch. None of the FMP
        // reports names a network here.
        val networkModel: NetworkModel? = null
        // Each helper returns a new event object, so privacy data and params must be set on the
        // instance applyAuctionContext returns. That instance is the one tracked.
        val event = applyAuctionContext(
            applyAutoRequesting(
                eventFactory.create(EventType.AUCTION_FMP_RESPONSE_FAILURE),
                placement.adType,
                placement.id
            ),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["error_message"] = errorMessage
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /** The test suite's screen of a placement was shown. */
    fun trackPlacementScreenShown(placementId: Int, adType: Constants.AdType) {
        val event = eventFactory.create(EventType.TEST_SUITE_PLACEMENT_SCREEN_SHOWN)
        // Only ad type and placement id are known here, so request id, session id, banner size and
        // refresh mode stay null. This event also gets no privacy data and no auto-request param.
        event.requestInfo = RequestInfo(null, null, AdTypeMapper.toEventAdType(adType), placementId, null, null)
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same chain as the failure report above but without an error message; the fallback flag is
     * passed through as given.
     */
    fun reportAuctionFmpResponseSuccess(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        fallback: Boolean
    ) {
        val networkModel: NetworkModel? = null
        val event = applyAuctionContext(
            applyAutoRequesting(
                eventFactory.create(EventType.AUCTION_FMP_RESPONSE_SUCCESS),
                placement.adType,
                placement.id
            ), networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Latency is sent exactly as the caller measured it; nothing here derives it.
     */
    fun reportFmpLoadSuccess(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        latency: Long,
        fallback: Boolean
    ) {
        val networkModel: NetworkModel? = null
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.FMP_LOAD_SUCCESS), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same chain as the FMP success report, with the error message and latency added as params.
     */
    fun reportFmpLoadError(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long,
        fallback: Boolean
    ) {
        val networkModel: NetworkModel? = null
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.FMP_LOAD_ERROR), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["error_message"] = errorMessage
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Builds request and network info directly instead of through applyAuctionContext. As a
     * result, this event has no auction headers and its network info holds only the ad unit id.
     */
    fun reportAuctionTmnFillResponse(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.AUCTION_TMN_FILL_RESPONSE),
            placement.adType,
            placement.id
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = AdUnitNetworkInfo(adUnit.id)
            privacyData = privacyParamsFactory.buildPrivacyData()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Unlike the FMP failure report, this one sends no fallback param, only the error message.
     */
    fun reportAuctionPmnResponseFailure(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String
    ) {
        val networkModel: NetworkModel? = null
        val event = applyAuctionContext(
            applyAutoRequesting(
                eventFactory.create(EventType.AUCTION_PMN_RESPONSE_FAILURE),
                placement.adType,
                placement.id
            ), networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            params["error_message"] = errorMessage
            privacyData = privacyParamsFactory.buildPrivacyData()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Like the TMN fill response, this sends ad-unit-only network info and no headers, because no
     * auction data is passed in.
     */
    fun reportAuctionInvalidResponseError(placement: Placement, adUnit: AdUnit, mediationRequest: MediationRequest) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.AUCTION_INVALID_RESPONSE_ERROR),
            placement.adType,
            placement.id
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = AdUnitNetworkInfo(adUnit.id)
            privacyData = privacyParamsFactory.buildPrivacyData()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * The time argument is sent as exchange_timeout beside the measured latency. The two are sent
     * as separate numbers and nothing here compares them.
     */
    fun reportFmpLoadTimeout(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        latency: Long,
        time: Int,
        fallback: Boolean
    ) {
        val networkModel: NetworkModel? = null
        val event = applyAuctionContext(
            applyAutoRequesting(
                eventFactory.create(EventType.FMP_LOAD_TIMEOUT),
                placement.adType,
                placement.id
            ), networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["exchange_timeout"] = time
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Network info is the ad unit id alone, and there are no auction headers.
     */
    fun reportAuctionNoFill(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        fallback: Boolean
    ) {
        val event = applyAutoRequesting(eventFactory.create(EventType.AUCTION_NO_FILL), placement.adType, placement.id).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = AdUnitNetworkInfo(adUnit.id)
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Ad type and placement id come from the mediation request rather than a Placement. The time
     * argument is sent under the status_code key.
     */
    fun reportAuctionResponseSuccess(
        mediationRequest: MediationRequest,
        adUnit: AdUnit,
        latency: Long,
        time: Int,
        fallback: Boolean
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.AUCTION_RESPONSE_SUCCESS),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = AdUnitNetworkInfo(adUnit.id)
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["status_code"] = time
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Here time is sent as auction_request_timeout, next to the measured latency and the fallback
     * flag.
     */
    fun reportAuctionRequestTimeout(
        mediationRequest: MediationRequest,
        adUnit: AdUnit,
        latency: Long,
        time: Int,
        fallback: Boolean
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.AUCTION_REQUEST_TIMEOUT),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = AdUnitNetworkInfo(adUnit.id)
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["auction_request_timeout"] = time
            params["latency"] = latency
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Network info starts as ad-unit-only, using the audit's ad unit id with every other field
     * null. It is replaced by the winning model's details when the audit has a fill result.
     */
    fun reportAuctionRequest(
        mediationRequest: MediationRequest,
        latency: Long,
        placement: Placement,
        auditResult: WaterfallAuditResult,
        fallback: Boolean
    ) {
        var networkInfo = NetworkInfo(auditResult.adUnit.id, null, null, null, null)
        val result = auditResult.fillResult
        if (result != null) {
            val networkModel = result.networkModel
            val networkId = networkModel.networkId
            // A network id of -1 is sent as null. For example, -1 becomes null while 12 stays 12.
            val eventParamNetworkId = if (networkId != -1) networkId else null
            // Position 0 is dropped unless instanceType is 4. Position 0 with type 4 is sent as 0,
            // position 0 with type 2 as null, and position 3 as 3.
            val waterfallPosition =
                if (networkModel.waterfallPosition != 0 || networkModel.instanceType == 4) networkModel.waterfallPosition else null
            // Same field rules as toNetworkInfo, written out inline. The model's own adUnitId is
            // used here, not the audit's.
            networkInfo = NetworkInfo(
                networkModel.adUnitId,
                networkModel.name,
                networkModel.instanceId,
                waterfallPosition,
                eventParamNetworkId
            )
        }
        val event = applyAutoRequesting(
            eventFactory.create(EventType.AUCTION_REQUEST),
            placement.adType,
            placement.id
        )
        event.requestInfo = mediationRequest.toRequestInfo()
        event.networkInfo = networkInfo
        event.privacyData = privacyParamsFactory.buildPrivacyData()
        event.params["latency"] = latency
        event.params["fast_first_request"] = mediationRequest.isFastFirstRequest
        event.params["fallback"] = fallback
        // Null when there is no fill result. pricingOrNull is not applied, so a price of 0.0 is
        // sent as 0.0.
        event.params["ecpm"] = auditResult.fillResult?.pricingValue
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * PMN reports pass a real network model, so network info names the network's id, instance and
     * position; headers still come from auctionData.
     */
    fun reportPmnLoadRequest(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.PMN_LOAD_REQUEST), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * auctionData is non-null in this signature, so the headers are read from an actual auction
     * response.
     */
    fun reportAuctionPmnResponseSuccess(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(
                eventFactory.create(EventType.AUCTION_PMN_RESPONSE_SUCCESS),
                placement.adType,
                placement.id
            ),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * The late-load reports share the PMN chain; only the event type and the latency and error
     * params differ.
     */
    fun reportPmnLateLoadError(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.PMN_LATE_LOAD_ERROR), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["error_message"] = errorMessage
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same as the late-load error report, without an error message.
     */
    fun reportPmnLateLoadSuccess(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        latency: Long
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.PMN_LATE_LOAD_SUCCESS), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Here the latency argument is not sent as given; see the subtraction below.
     */
    fun reportAuctionResponseError(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        latency: Long,
        time: Int,
        errorMessage: String,
        fallback: Boolean
    ) {
        // The reported latency is now minus the latency argument, so the argument acts as a start
        // time in epoch millis. For example, a start of 1000000 read at 1000250 sends 250.
        val currentTimeMillis = System.currentTimeMillis()
        val deltaTime = currentTimeMillis - latency

        val event = applyAutoRequesting(
            eventFactory.create(EventType.AUCTION_RESPONSE_ERROR),
            placement.adType,
            placement.id
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = AdUnitNetworkInfo(adUnit.id)
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = deltaTime
            params["status_code"] = time
            params["error_message"] = errorMessage
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * A null showResult still yields network info, namely the UNKNOWN ad unit through the nullable
     * toNetworkInfo. It also yields headers with all five fields null. refresh_interval is the
     * request's configured interval.
     */
    fun reportBannerApiCannotRefresh(
        mediationRequest: MediationRequest,
        showResult: PlacementShow?
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_API_CANNOT_REFRESH),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = showResult?.getNetworkModel().toNetworkInfo()
            headers = showResult?.winnerInfo.toAuctionHeaders()
            params["refresh_interval"] = mediationRequest.bannerRefreshInterval
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * nextRefresh may be null and is then stored as a null refresh_interval param.
     */
    fun reportBannerRefreshTrigger(mediationRequest: MediationRequest, nextRefresh: Int?) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_REFRESH_TRIGGER),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            params["refresh_interval"] = nextRefresh
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * A null model is reported as the UNKNOWN ad unit. No headers or privacy data are set on this
     * event.
     */
    fun reportBannerRefreshUiError(
        mediationRequest: MediationRequest,
        model: NetworkModel?,
        errorMessage: String
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_REFRESH_UI_ERROR),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = model.toNetworkInfo()
            params["refresh_interval"] = mediationRequest.bannerRefreshInterval
            params["error_message"] = errorMessage
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same info as the cannot-refresh report, without the refresh interval.
     */
    fun reportBannerHide(
        mediationRequest: MediationRequest,
        showResult: PlacementShow?
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_HIDE),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = showResult?.getNetworkModel().toNetworkInfo()
            headers = showResult?.winnerInfo.toAuctionHeaders()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Mirror of the hide report with its own event type.
     */
    fun reportBannerUnhide(
        mediationRequest: MediationRequest,
        showResult: PlacementShow?
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_UNHIDE),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = showResult?.getNetworkModel().toNetworkInfo()
            headers = showResult?.winnerInfo.toAuctionHeaders()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Unlike the other banner reports, this one skips applyAutoRequesting and uses safe calls. So
     * a null showResult, model or winnerInfo leaves networkInfo or headers null rather than
     * UNKNOWN placeholders.
     */
    fun reportBannerDestroy(
        mediationRequest: MediationRequest,
        showResult: PlacementShow?
    ) {
        val event = eventFactory.create(EventType.BANNER_DESTROY).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = showResult?.getNetworkModel()?.toNetworkInfo()
            headers = showResult?.winnerInfo?.toAuctionHeaders()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Carries only request info and the configured refresh interval.
     */
    fun reportBannerRefreshNoFill(mediationRequest: MediationRequest) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_REFRESH_NO_FILL),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            params["refresh_interval"] = mediationRequest.bannerRefreshInterval
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * refresh_no_fill_limit carries the request's bannerRefreshLimit next to the interval.
     */
    fun reportBannerRefreshStopped(mediationRequest: MediationRequest) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_REFRESH_STOPPED),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            params["refresh_interval"] = mediationRequest.bannerRefreshInterval
            params["refresh_no_fill_limit"] = mediationRequest.bannerRefreshLimit
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same shape as the no-fill refresh report, with its own event type.
     */
    fun reportBannerRefreshOngoingRequest(mediationRequest: MediationRequest) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_REFRESH_ONGOING_REQUEST),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            params["refresh_interval"] = mediationRequest.bannerRefreshInterval
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /** A manual refresh is reported as a refresh trigger; one skipped for the banner's mode, as a wrong-mode failure. */
    override fun reportManualRefreshRequested(mediationRequest: MediationRequest, refreshInterval: Int) =
        reportBannerRefreshTrigger(mediationRequest, refreshInterval)

    override fun reportManualRefreshSkipped(mediationRequest: MediationRequest, refreshInterval: Int) =
        reportBannerRefreshFailedWrongMode(mediationRequest, refreshInterval)

    /**
     * The interval comes from the caller, not from the request, so a manual refresh can report a
     * value other than bannerRefreshInterval.
     */
    fun reportBannerRefreshFailedWrongMode(mediationRequest: MediationRequest, refreshInterval: Int) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.BANNER_REFRESH_FAILED_WRONG_MODE),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            params["refresh_interval"] = refreshInterval
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same PMN chain as the load request, adding latency and the error message.
     */
    fun reportPmnLoadError(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.PMN_LOAD_ERROR), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["error_message"] = errorMessage
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Passes null as the network model directly, with the same effect as the typed null locals in
     * the other FMP reports.
     */
    fun reportFmpLateLoadSuccess(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        latency: Long
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.FMP_LATE_LOAD_SUCCESS), placement.adType, placement.id),
            null, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Request counterpart of the FMP load reports; only the fallback flag is added.
     */
    fun reportFmpLoadRequest(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        fallback: Boolean
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.FMP_LOAD_REQUEST), placement.adType, placement.id),
            null, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["fallback"] = fallback
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Like reportBannerDestroy, this has no auto-request param. Here, though, the nullable helpers
     * give UNKNOWN network info and empty headers when showResult is null.
     */
    fun reportBannerRefreshFailedNotVisible(
        mediationRequest: MediationRequest,
        showResult: PlacementShow?
    ) {
        val event = eventFactory.create(EventType.BANNER_REFRESH_FAILED_NOT_VISIBLE).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = showResult?.getNetworkModel().toNetworkInfo()
            headers = showResult?.winnerInfo.toAuctionHeaders()
            params["refresh_interval"] = mediationRequest.bannerRefreshInterval
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Same PMN chain as the other load reports, with latency added.
     */
    fun reportPmnLoadSuccess(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        latency: Long
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.PMN_LOAD_SUCCESS), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Returns a copy that carries auto_requesting_enabled only when the placement's own setting is
     * known and differs from the global one. The default ad unit's capping is checked first, then
     * the per-placement map. For example, global true, capping null and map false give FALSE.
     * Capping true with global true gives UNDEFINED and no param, and banners are always
     * UNDEFINED.
     */
    fun applyAutoRequesting(event: AnalyticsEvent, adType: Constants.AdType, placementId: Int): AnalyticsEvent {
        val controller = autoRequestController.value
        val state = if (adType == Constants.AdType.BANNER) {
            TriState.UNDEFINED
        } else {
            // The placement for this id is read through placementRetriever, and its default ad
            // unit's capping is checked before any other source.
            var enabled: Boolean? =
                controller.placementRetriever.invoke(placementId).defaultAdUnit.capping.autoRequest
            if (enabled == null) {
                // Consulted only when the capping gives no value. If this also yields null, the
                // state stays undefined.
                enabled = controller.autoRequestEnabledByPlacement.get(placementId)
            }
            // Only a setting that differs from the global one is reported
            if (enabled == controller.autoRequestEnabled.get()) {
                enabled = null
            }
            when (enabled) {
                true -> TriState.TRUE
                false -> TriState.FALSE
                else -> TriState.UNDEFINED
            }
        }
        // The param is written on the copy and the copy is returned. Callers must chain on the
        // result; reusing the argument would drop the param from the tracked event.
        val copy = event.copy()
        // A state whose value is null adds no key at all.
        state.value?.let {
            copy.params["auto_requesting_enabled"] = it
        }
        return copy
    }

    /**
     * Skips applyAutoRequesting. A non-null model gives the network's info and its pricing as
     * ecpm, while a null one gives only the ad unit id and a null ecpm. fallback_reason is the
     * reason's value or null.
     */
    fun reportAuctionFallback(
        model: NetworkModel?,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        resultSource: ResultSource
    ) {
        val event = eventFactory.create(EventType.AUCTION_FALLBACK).apply {
            networkInfo = if (model != null) model.toNetworkInfo() else AdUnitNetworkInfo(adUnit.id)
            requestInfo = mediationRequest.toRequestInfo()
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["ecpm"] = model?.pricingValue
            params["fallback"] = resultSource.fallback
            params["fallback_name"] = resultSource.fallbackName
            params["fallback_reason"] = resultSource.reason?.value
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * tmn_timeout is the model's loadTimeout, so the configured limit travels next to the measured
     * latency.
     */
    fun reportTpnFetchTimeout(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        cached: Boolean
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.TPN_FETCH_TIMEOUT),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            networkInfo = networkModel.toNetworkInfo()
            requestInfo = mediationRequest.toRequestInfo()
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["tmn_timeout"] = networkModel.loadTimeout
            params["cached"] = cached
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * ecpm is the model's raw pricingValue, and a price of 0.0 is sent as 0.0.
     */
    fun reportTpnFetchFill(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        cached: Boolean,
        age: Long
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.TPN_FETCH_FILL),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            networkInfo = networkModel.toNetworkInfo()
            requestInfo = mediationRequest.toRequestInfo()
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["cached"] = cached
            params["age"] = age
            params["ecpm"] = networkModel.pricingValue
            params["tmn_timeout"] = networkModel.loadTimeout
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * cached and age are sent exactly as the caller supplies them.
     */
    fun reportTpnFetchNoFill(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        latency: Long,
        cached: Boolean,
        age: Long,
        errorMessage: String?
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.TPN_FETCH_NOFILL),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            networkInfo = networkModel.toNetworkInfo()
            requestInfo = mediationRequest.toRequestInfo()
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["cached"] = cached
            params["age"] = age
            params["tmn_timeout"] = networkModel.loadTimeout
            // The message is added only when it is non-null and non-empty. An empty string
            // therefore leaves no error_message key, rather than an empty value.
            if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
                params["error_message"] = errorMessage
            }
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * A null reason sends a null error_message.
     */
    fun reportTpnFetchAdapterNotStarted(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        reason: StartFailureReason?
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.TPN_FETCH_ADAPTER_NOT_STARTED),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            networkInfo = networkModel.toNetworkInfo()
            requestInfo = mediationRequest.toRequestInfo()
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["error_message"] = reason?.description
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * The attempt and capped reports share reportTpnFetch and differ only in event type.
     */
    fun reportTpnFetchAttempt(mediationRequest: MediationRequest, networkModel: NetworkModel) =
        reportTpnFetch(EventType.TPN_FETCH_ATTEMPT, mediationRequest, networkModel)

    fun reportTpnFetchCapped(mediationRequest: MediationRequest, networkModel: NetworkModel) =
        reportTpnFetch(EventType.TPN_FETCH_CAPPED, mediationRequest, networkModel)

    /**
     * Carries network, request and privacy info only, with no params beyond the auto-request flag.
     */
    private fun reportTpnFetch(type: EventType, mediationRequest: MediationRequest, networkModel: NetworkModel) {
        val event = applyAutoRequesting(eventFactory.create(type), mediationRequest.adType, mediationRequest.placementId).apply {
            networkInfo = networkModel.toNetworkInfo()
            requestInfo = mediationRequest.toRequestInfo()
            privacyData = privacyParamsFactory.buildPrivacyData()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Ad-unit-only network info and no headers, like the other auction reports that take no
     * auction data.
     */
    fun reportAuctionMarketplaceDisabled(placement: Placement, adUnit: AdUnit, mediationRequest: MediationRequest) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.AUCTION_FAILURE_MARKETPLACE_DISABLED), placement.adType, placement.id
        ).apply {
            requestInfo = mediationRequest.toRequestInfo()
            networkInfo = AdUnitNetworkInfo(adUnit.id)
            privacyData = privacyParamsFactory.buildPrivacyData()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Fill, no fill and cooldown share reportRequestResult. It fills request and network info from
     * the AdRequestInfo.
     */
    fun reportFill(placementRequestResult: AdRequestInfo) = reportRequestResult(EventType.AD_REQUEST_FILL, placementRequestResult)

    fun reportNoFill(placementRequestResult: AdRequestInfo) = reportRequestResult(EventType.AD_REQUEST_NO_FILL, placementRequestResult)

    /** A request answered with the placement's earlier fill, still in its cooldown. */
    fun reportFillCooldown(placementRequestResult: AdRequestInfo) = reportRequestResult(EventType.FILL_COOLDOWN, placementRequestResult)

    /**
     * applyPlacementRequestResult writes into the event in place, so it must run on the copy that
     * applyAutoRequesting returned, as it does here.
     */
    private fun reportRequestResult(type: EventType, placementRequestResult: AdRequestInfo) {
        val event = applyAutoRequesting(eventFactory.create(type), placementRequestResult.adType, placementRequestResult.placementId)
        applyPlacementRequestResult(event, placementRequestResult)
        event.privacyData = privacyParamsFactory.buildPrivacyData()
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Age is the milliseconds since the request's timestamp. For example, a request at 5000
     * discarded at 65000 gives 60000.
     */
    fun reportFillDiscarded(placementRequestResult: AdRequestInfo) {
        val age = System.currentTimeMillis() - placementRequestResult.requestTimestamp
        val event = applyAutoRequesting(
            eventFactory.create(EventType.FILL_DISCARDED),
            placementRequestResult.adType,
            placementRequestResult.placementIndex
        )
        applyPlacementRequestResult(event, placementRequestResult)
        event.params["age"] = age
        event.privacyData = privacyParamsFactory.buildPrivacyData()
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Timings set request info, network info, age and latency, and fallback info follows.
     * error_message may be null, and no privacy data is attached.
     */
    fun reportShowFailError(placementShow: PlacementShow, latency: Long, age: Long, errorMessage: String?) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.SHOW_FAIL_ERROR),
            placementShow.placementRequestResult.adType,
            placementShow.placementRequestResult.placementIndex
        )
        applyShowTimings(event, placementShow, latency, age)
        applyFallbackInfo(event, placementShow)
        event.params["error_message"] = errorMessage
        event.headers = placementShow.winnerInfo.toAuctionHeaders()
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * No auto-request param or privacy data is set. triggered_by is always impression, and reason
     * is the enum's string form.
     */
    fun reportMissingMetadata(
        placementShow: PlacementShow,
        reason: MissingMetadataException.MissingMetadataReason
    ) {
        val event = eventFactory.create(EventType.SNOOPY_MISSING_METADATA).apply {
            requestInfo = placementShow.placementRequestResult.mediationRequest.toRequestInfo()
            networkInfo = placementShow.getNetworkModel().toNetworkInfo()
            headers = placementShow.winnerInfo.toAuctionHeaders()
            params["triggered_by"] = "impression"
            params["reason"] = reason.toString()
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * Latency is the time since trackingIDsUtils.sdkStartTime, taken when this method runs. It is
     * not measured when a deferred event is finally sent.
     */
    fun reportMediationStart(adapters: List<NetworkAdapter>?, cached: Boolean) {
        val latency = System.currentTimeMillis() - trackingIDsUtils.sdkStartTime
        val event = eventFactory.create(EventType.MEDIATION_START)
        event.params["cached"] = cached
        event.params["latency"] = latency
        // A null or empty adapter list sends the event at once, with no adapter reports attached.
        if (adapters == null || adapters.isEmpty()) {
            EventTracker.track(blockingEventSender, event, "event", event, false)
        } else {
            // Adapter reports are attached once the adapter statuses are known
            val adapterStatusRepository = ServiceLocator.adapterStatusRepository
            // The runnable is queued on ioExecutorService, so the send happens off the calling
            // thread after ready completes. The event's params are already set at that point.
            adapterStatusRepository.ready.addListener(
                Runnable { sendAfterAdapterStatusReady(event, adapters, adapterStatusRepository, this) },
                ioExecutorService
            )
        }
    }

    /**
     * The caller's message is sent unconditionally as error_message.
     */
    fun reportTpnFetchUnsupportedAdType(
        mediationRequest: MediationRequest,
        networkModel: NetworkModel,
        errorMessage: String
    ) {
        val event = applyAutoRequesting(
            eventFactory.create(EventType.TPN_FETCH_UNSUPPORTED_AD_TYPE),
            mediationRequest.adType,
            mediationRequest.placementId
        ).apply {
            networkInfo = networkModel.toNetworkInfo()
            requestInfo = mediationRequest.toRequestInfo()
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["error_message"] = errorMessage
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * The time argument is sent as pmn_timeout, beside the measured latency.
     */
    fun reportPmnLoadTimeout(
        networkModel: NetworkModel,
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        latency: Long,
        time: Int
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.PMN_LOAD_TIMEOUT), placement.adType, placement.id),
            networkModel, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["pmn_timeout"] = time
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    /**
     * FMP counterpart of the PMN late-load error, with ad-unit-only network info.
     */
    fun reportFmpLateLoadError(
        placement: Placement,
        adUnit: AdUnit,
        mediationRequest: MediationRequest,
        auctionData: AuctionData?,
        errorMessage: String,
        latency: Long
    ) {
        val event = applyAuctionContext(
            applyAutoRequesting(eventFactory.create(EventType.FMP_LATE_LOAD_ERROR), placement.adType, placement.id),
            null, adUnit, mediationRequest, auctionData
        ).apply {
            privacyData = privacyParamsFactory.buildPrivacyData()
            params["latency"] = latency
            params["error_message"] = errorMessage
        }
        EventTracker.track(blockingEventSender, event, "event", event, false)
    }

    companion object {

        /**
         * Mutates the event in place. Request info comes from the request's mediation request.
         * Network info comes from the winning network when there is a network result, and is the
         * ad unit id alone otherwise.
         */
        @JvmStatic
        fun applyPlacementRequestResult(
            event: AnalyticsEvent,
            requestStart: AdRequestInfo
        ) {
            val result = requestStart.networkResult
            val networkInfo = if (result != null) {
                result.networkModel.toNetworkInfo()
            } else {
                AdUnitNetworkInfo(requestStart.getAdUnitId())
            }
            event.requestInfo = requestStart.mediationRequest.toRequestInfo()
            event.networkInfo = networkInfo
        }

        /**
         * Attaches adapter reports built from the given adapters and repository, then tracks the
         * event through the reporter's blocking sender. It runs from the ready listener, after the
         * repository's statuses are available.
         */
        @JvmStatic
        fun sendAfterAdapterStatusReady(
            event: AnalyticsEvent,
            adapters: List<NetworkAdapter>,
            adapterStatusRepository: AdapterStatusRepository,
            reporter: MediationEventReporter
        ) {
            event.reports = AdapterReportBuilder.buildNetworkReports(
                adapters,
                adapterStatusRepository,
                false
            )
            EventTracker.track(
                reporter.blockingEventSender,
                event,
                "event",
                event,
                false
            )
        }

        /**
         * Branches on the show source's ordinal, so reordering that enum changes which events get
         * marked as fallbacks.
         */
        @JvmStatic
        fun applyFallbackInfo(event: AnalyticsEvent, placementShow: PlacementShow) {
            // Source 0 takes the request result's fallback details, 1 and 2 mark a fallback after a show failure
            when (placementShow.showSource.ordinal) {
                // Nothing is set when the request result has no fallback result.
                0 -> placementShow.placementRequestResult.fallbackResult
                    ?.let { fallbackResult ->
                        event.params["fallback"] = fallbackResult.fallback
                        event.params["fallback_name"] =
                            fallbackResult.fallbackName
                        event.params["fallback_reason"] =
                            fallbackResult.reason?.value
                    }
                // The show source's label names the fallback, and the reason is always
                // show_failure.
                1, 2 -> {
                    event.params["fallback"] = true
                    event.params["fallback_name"] =
                        placementShow.showSource.label
                    event.params["fallback_reason"] = "show_failure"
                }
                else -> {
                }
            }
        }

        /**
         * Sets request and network info via applyPlacementShow, then adds age and latency to the
         * same event.
         */
        @JvmStatic
        fun applyShowTimings(event: AnalyticsEvent, placementShow: PlacementShow, latency: Long, age: Long) {
            val showEvent = applyPlacementShow(event, placementShow)
            showEvent.params["age"] = age
            showEvent.params["latency"] = latency
        }

        /**
         * Writes into and returns the same event. With no network model, network info falls back
         * to the request result's ad unit id.
         */
        @JvmStatic
        fun applyPlacementShow(event: AnalyticsEvent, placementShow: PlacementShow): AnalyticsEvent {
            event.requestInfo = placementShow.placementRequestResult.mediationRequest.toRequestInfo()
            val model = placementShow.getNetworkModel()
            event.networkInfo = if (model != null) {
                model.toNetworkInfo()
            } else {
                AdUnitNetworkInfo(placementShow.placementRequestResult.getAdUnitId())
            }
            return event
        }

        /**
         * Treats a price of 0.0 as absent. So 0.0 gives null, 2.5 gives 2.5, and a null result or
         * price gives null.
         */
        @JvmStatic
        fun pricingOrNull(result: NetworkResult?) =
            result?.pricingValue?.takeIf { it != 0.0 }

        // A network id of -1 and a waterfall position of 0 outside type 4 are not reported
        @JvmStatic
        fun NetworkModel?.toNetworkInfo() =
            if (this == null) {
                // A null model becomes the UNKNOWN ad unit's id and name with an empty instance
                // id, so callers always receive an info object.
                NetworkInfo(
                    AdUnit.UNKNOWN.id,
                    AdUnit.UNKNOWN.name,
                    "",
                    null,
                    null
                )
            } else {
                // For example, position 0 with instanceType 4 sends 0, and position 0 with type 1
                // sends null. A network id of -1 sends null.
                NetworkInfo(
                    this.adUnitId,
                    this.name,
                    this.instanceId,
                    this.takeIf { (it.waterfallPosition != 0 || it.instanceType == 4) }?.waterfallPosition,
                    this.networkId.takeIf { it != -1 }
                )
            }

        /**
         * Same mapping as toNetworkInfo with a reason appended. A null reason is kept as null in
         * both branches.
         */
        @JvmStatic
        fun NetworkModel?.toNetworkInfoWithReason(reason: String?) = if (this == null) {
            NetworkInfoWithReason(
                AdUnit.UNKNOWN.id,
                AdUnit.UNKNOWN.name,
                "",
                null,
                null,
                reason
            )
        } else {
            NetworkInfoWithReason(
                this.adUnitId,
                this.name,
                this.instanceId,
                this.takeIf { (it.waterfallPosition != 0 || it.instanceType == 4) }?.waterfallPosition,
                this.networkId.takeIf { it != -1 },
                reason
            )
        }

        /**
         * Banner size and refresh mode are null when the request has no internal banner options.
         */
        @JvmStatic
        fun MediationRequest.toRequestInfo() = RequestInfo(
            requestId,
            mediationSessionId,
            AdTypeMapper.toEventAdType(adType),
            placementId,
            internalBannerOptions?.bannerSize,
            internalBannerOptions?.refreshMode
        )

        /**
         * Reads five fixed response headers by exact key. A missing key or a null AuctionData
         * gives null fields, never a null result.
         */
        @JvmStatic
        fun AuctionData?.toAuctionHeaders(): AuctionHeaders {
            // An absent AuctionData is treated like a response with no headers.
            val headers = this?.headers() ?: emptyMap()
            return AuctionHeaders(
                headers["X-IA-AdNetwork"],
                headers["X-IA-Adomain"],
                headers["X-IA-Campaign-ID"],
                headers["X-IA-Creative-ID"],
                headers["X-IA-Session"]
            )
        }

        /**
         * Returns a copy with network, request and header info replaced, where a null network
         * model yields ad-unit-only network info. Params already set by applyAutoRequesting come
         * along in the copy.
         */
        @JvmStatic
        fun applyAuctionContext(
            event: AnalyticsEvent,
            networkModel: NetworkModel?,
            adUnit: AdUnit,
            mediationRequest: MediationRequest,
            auctionData: AuctionData?,
        ) = event.copy(
            networkInfo = networkModel?.toNetworkInfo() ?: AdUnitNetworkInfo(adUnit.id),
            requestInfo = mediationRequest.toRequestInfo(),
            headers = auctionData.toAuctionHeaders()
        )
    }
}
