package com.fyber.fairbid.mediation

import ad.mediation.AdRequester
import ad.mediation.ClockCache
import ad.mediation.ExecutorProvider
import ad.mediation.ImpressionDataInternal
import ad.mediation.ListenerHolder
import ad.mediation.MediationManager2
import ad.mediation.MediationNetwork
import ad.mediation.RelevantNetworks
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.LinkedList
import ad.mediation.ScreenUtils
import android.app.Activity
import android.app.Application
import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.mediation.MediatedNetwork
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import ad.mediation.AdvertisingIdHolder
import ad.mediation.AnalyticsConfiguration
import ad.mediation.FullscreenAdCloseTimestampTracker
import ad.mediation.OfferWallEventSender
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.offerwall.MediationEventReporter
import com.fyber.offerwall.PrivacyParams
import com.fyber.offerwall.TrackingEventReporter
import ad.mediation.DataHolder
import ad.mediation.EventReporter
import ad.mediation.LogBridge
import ad.mediation.PayloadSender
import com.fyber.offerwall.AdLifecycleEvents
import com.fyber.offerwall.AnalyticsEvent
import com.fyber.offerwall.EventSender
import com.fyber.offerwall.PausableTask
import com.fyber.offerwall.ProductName
import com.fyber.offerwall.QueuingEventSender
import com.fyber.offerwall.SdkStartReporter
import mediation.StartOptions
import com.fyber.offerwall.AdRequestInfo
import com.fyber.offerwall.AuctionData
import com.fyber.offerwall.AutoRequestController
import com.fyber.offerwall.AutoRequestRestarter
import com.fyber.offerwall.BannerController
import com.fyber.offerwall.BannerEventListener
import com.fyber.offerwall.ListenerForwardingInterstitialAd
import com.fyber.offerwall.PlacementShow
import com.fyber.offerwall.RetryingTask
import com.fyber.offerwall.RewardedAdListenerDispatcher
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import ad.mediation.ExchangeAuctionResponse
import ad.mediation.PrefixedLogger
import com.fyber.fairbid.user.UserInfo
import com.fyber.offerwall.AuctionRequester
import com.fyber.offerwall.AuctionResponseProcessor
import com.fyber.offerwall.ExchangeFallbackAgent
import com.fyber.offerwall.ExpirationTimerRegistry
import com.fyber.offerwall.IdUtils
import com.fyber.offerwall.StateMachine
import com.fyber.offerwall.StartFailureReason
import com.fyber.offerwall.WaterfallEvents
import ad.mediation.AutoRequestTask
import com.fyber.offerwall.SnoopyEventListener
import com.fyber.offerwall.DisplayManager
import com.fyber.fairbid.mediation.config.MediateEndpointHandler
import ad.mediation.ImpressionsStore
import core.PrivacyStore
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts the SDK (config, network adapters), runs each placement request through its waterfall,
 * keeps the fill and shows it (a banner's at once, through requestAd); the requests and shows go
 * out on the ad lifecycle events, which bring them to the app's listeners.
 */
class MediationManager(
    val appId: String,
    private val configUrl: String,
    val contextReference: ContextReference,
    private val adapterPool: AdapterPool,
    listeners: ListenerHolder,
    private val sessionTracker: UserSessionTracker,
    val executor: ScheduledThreadPoolExecutor,
    private val uiExecutor: ExecutorProvider,
    val autoRequesting: Boolean,
) : AdRequester, MediationManager2 {
    val config: SettableFuture<MediationConfig> = SettableFuture.create()
    private val ready = SettableFuture.create<Void>()
    val adLifecycleEvents = AdLifecycleEvents()
    val autoRequestController = AutoRequestController(AtomicBoolean(autoRequesting), executor, contextReference, ::getPlacementForId)
    val placementsHandler = PlacementsHandler()

    private val eventReporter = EventReporter(PayloadSender(executor), LogBridge)
    /** Sends analytics events once the start event is answered; until then they wait in its queue. */
    val eventSender = QueuingEventSender(eventReporter, executor, PausableTask.Dependencies(contextReference, executor))
    private val startEventHandler = EventSender(DataHolder(contextReference.applicationContext), eventSender, AdvertisingIdHolder(contextReference.applicationContext))
    private val sdkStartReporter = SdkStartReporter(
        ProductName.FAIRBID, AnalyticsEvent.EventFactory(Utils.ClockHelper()), executor, eventReporter, startEventHandler,
        { mapOf("app_id" to appId, "bundle_id" to contextReference.applicationContext.packageName) },
        PausableTask.Dependencies(contextReference, executor), DataHolder(contextReference.applicationContext), StartOptions(false)
    ).also { startEventHandler.reportStartEventFailure = it::sendStartFailEvent }
    val analyticsReporter = MediationEventReporter(
        AnalyticsEvent.EventFactory(Utils.ClockHelper()), PrivacyParams.Factory(contextReference.applicationContext), executor,
        Utils.ClockHelper(), ScreenUtils(contextReference.applicationContext), OfferWallEventSender(eventSender, AnalyticsConfiguration()),
        TrackingIDsUtils(), FullscreenAdCloseTimestampTracker(), lazy { autoRequestController }, sdkStartReporter
    )
    private val trackingIDsUtils = TrackingIDsUtils()
    private val idUtils by lazy { IdUtils(contextReference.applicationContext, executor) }
    private val privacyStore by lazy { PrivacyStore(contextReference.applicationContext) }
    /** The exchange fills' expiry timers. */
    val expirationTimerRegistry = ExpirationTimerRegistry(executor, Utils.ClockHelper())
    val impressionsStore by lazy { ImpressionsStore(contextReference.applicationContext) }
    private val mediateEndpointHandler by lazy {
        MediateEndpointHandler(configUrl, appId, executor) { placementsHandler.setPlacements(it.placements) }
    }
    /** Shows the fills; made once the config is in. */
    val displayManager by lazy {
        DisplayManager(
            executor, adLifecycleEvents, Utils.ClockHelper(), analyticsReporter, autoRequestController, config.get(), impressionsStore,
            placementsHandler, expirationTimerRegistry, this, mediateEndpointHandler
        )
    }

    val bannerController = BannerController(
        adLifecycleEvents, analyticsReporter, executor, uiExecutor, ScreenUtils(contextReference.applicationContext), this, contextReference
    )

    init {
        val closeTimes = ClockCache(Utils.ClockHelper())
        // Direct, so each listener sees the events in the order they are sent.
        val direct = Executor(Runnable::run)
        adLifecycleEvents.events.addListener(
            ListenerForwardingInterstitialAd(autoRequestController, executor, uiExecutor, closeTimes, sessionTracker, listeners), direct
        )
        adLifecycleEvents.events.addListener(
            RewardedAdListenerDispatcher(autoRequestController, executor, uiExecutor, closeTimes, sessionTracker, listeners), direct
        )
        adLifecycleEvents.events.addListener(BannerEventListener(autoRequestController, uiExecutor, listeners), direct)
        adLifecycleEvents.events.addListener(TrackingEventReporter(executor, analyticsReporter, Utils.ClockHelper()), direct)
        // It waits for the ad's metadata, so it hears the events on the executor.
        adLifecycleEvents.events.addListener(SnoopyEventListener(analyticsReporter, adapterPool), executor)
        adLifecycleEvents.events.addListener({ event ->
            val adDisplay = (event as? AdLifecycleEvents.AdShowLifecycleEvent)?.adDisplay ?: return@addListener
            adDisplay.adDisplayedListener.addListener({ displayed, _ ->
                if (displayed == true) {
                    sessionTracker.currentSession.trackImpression(event.adType)
                    // The networks' ad activities are not watched: a displayed full-screen ad counts as its activity started.
                    if (event.adType != Constants.AdType.BANNER) {
                        adDisplay.activityStarted.set(contextReference.foregroundActivity?.localClassName ?: "")
                    }
                }
            }, executor)
            // The session's completions go into the next auctions' request.
            adDisplay.rewardListener.addListener({ rewarded, _ -> if (rewarded == true) sessionTracker.currentSession.trackCompletion() }, executor)
        }, direct)
        AutoRequestRestarter(autoRequestController, executor)
            .start(contextReference.applicationContext as Application, contextReference, adLifecycleEvents)
    }

    /**
     * Fetches the config, then starts the adapters of the networks it names.
     */
    fun start(fairBidListener: FairBidListener?) {
        sdkStartReporter.sendStartEvent()
        val url = "$configUrl?app_id=" + URLEncoder.encode(appId, "UTF-8")
        HttpClient.createHttpConnectionBuilder(url).withResponseHandler(object : JsonObjectResponseHandler {
            override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?) {
                val mediationConfig = try {
                    MediationConfig(response ?: JSONObject())
                } catch (e: JSONException) {
                    onError(statusCode, headers, response, e.toString())
                    return
                }
                startAdapters(mediationConfig, fairBidListener)
                placementsHandler.setPlacements(mediationConfig.placements)
                config.set(mediationConfig)
                ready.set(null)
                uiExecutor.execute { fairBidListener?.mediationStarted() }
            }

            override fun onError(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?, errorMessage: String?) {
                Logger.error("MediationManager - the config request failed: $statusCode $errorMessage")
                config.setException(IllegalStateException("Config request failed: $statusCode $errorMessage"))
                uiExecutor.execute { fairBidListener?.mediationFailedToStart(errorMessage ?: "Config request failed", statusCode) }
            }
        }).build().trigger(executor)
    }

    private fun startAdapters(mediationConfig: MediationConfig, startedListener: FairBidListener?) {
        adapterPool.createAdapters(contextReference.applicationContext, contextReference)
        mediationConfig.networks.forEach { (name, settings) ->
            val adapter = adapterPool.getAdapter(name)
            if (adapter == null) {
                uiExecutor.execute { startedListener?.onNetworkFailedToStart(MediatedNetwork(name, null), "No adapter for $name") }
                return@forEach
            }
            adapter.adapterStarted.addListener({ started, error ->
                val network = MediatedNetwork(adapter.marketingName, adapter.marketingVersion)
                if (started == true) startedListener?.onNetworkStarted(network)
                else {
                    adapterPool.adapterStartFailures[name] = StartFailureReason(error?.toString() ?: "Not started")
                    startedListener?.onNetworkFailedToStart(network, error?.toString() ?: "Not started")
                }
            }, uiExecutor)
            adapter.start(settings)
        }
    }

    fun isStarted() = FutureUtils.getOrDefault(config, null) != null

    override fun getReady(): SettableFuture<Void> = ready

    /** The test suite's networks: each adapter whose SDK is on board or that the config names. */
    private fun networks(): List<MediationNetwork> {
        val configured = FutureUtils.getOrDefault(config, null)?.networks?.keys.orEmpty().map { it.lowercase() }
        return adapterPool.all.map { MediationNetwork(contextReference.applicationContext, it, it.canonicalName.lowercase() in configured) }
            .filterNot { it.hidden }
    }

    /** Sends the networks to the test suite's network list (event 1). */
    override fun publishCurrentState() {
        EventBus.eventBusMainThread.obtainMessage(1, networks()).sendToTarget()
    }

    override fun forName(networkName: String?): MediationNetwork? = networks().find { it.name == networkName }

    override fun getMediationAnalysis(): RelevantNetworks? = if (isStarted()) RelevantNetworks(LinkedList(networks())) else null

    fun getPlacementForId(placementId: Int): Placement = placementsHandler.getPlacementForId(placementId)

    /**
     * The app's request of a full-screen placement (AutoRequestTask): when the placement auto-requests, a request
     * without fill is made again after the delays of autoRequestRetryIntervals.
     */
    fun requestPlacement(request: MediationRequest): SettableFuture<AdRequestInfo> {
        val result = SettableFuture.create<AdRequestInfo>()
        AutoRequestTask(request, this, request.adType, request.placementId, result) { _, retried -> request(retried) }.invoke()
        return result
    }

    /** Seconds between the requests of an auto-requesting placement without fill (the last repeats). */
    fun autoRequestRetryIntervals(adType: Constants.AdType): LongArray = AUTO_REQUEST_RETRY_SECONDS

    /**
     * Runs the placement's waterfall; the first fill is kept for show.
     */
    fun request(request: MediationRequest): SettableFuture<AdRequestInfo> {
        val result = SettableFuture.create<AdRequestInfo>()
        result.addListener({ info, _ ->
            if (info?.hasFill() != true && request.adType != Constants.AdType.BANNER) {
                autoRequestController.retryRequest(request.placementId, request.adType)
            }
        }, executor)
        // The lifecycle's "error" event is the one its listeners report as a request start.
        adLifecycleEvents.events.sendEvent(AdLifecycleEvents.ErrorEvent(request.adType, request.placementId))
        adLifecycleEvents.events.sendEvent(AdLifecycleEvents.RequestEvent(request.adType, request.placementId, result))
        config.addListener({ mediationConfig, _ ->
            val placement = getPlacementForId(request.placementId)
            if (placement.adType != request.adType) {
                Logger.warn("MediationManager - no ${request.adType} placement ${request.placementId}")
                result.set(WaterfallRequestInfo(placement, request, null))
            } else {
                request.bannerRefreshInterval = placement.defaultAdUnit.refreshInterval
                val audit = WaterfallAuditResult(placement, placement.defaultAdUnit, request, System.currentTimeMillis())
                // A programmatic ad unit's placement that may fall back to the exchange runs the fallback auction alongside.
                val exchangeFallback = if (placement.defaultAdUnit.auctionRequestData != null && placement.canFallbackToExchange()) {
                    ExchangeFallbackAgent(
                        placement, placement.defaultAdUnit, mediationConfig!!, request, Utils.ClockHelper(), analyticsReporter, adapterPool,
                        executor, idUtils, trackingIDsUtils, privacyStore, ScreenUtils(contextReference.applicationContext), sessionTracker,
                        FetchResult.Factory(), expirationTimerRegistry
                    ).also { it.requestAuction() }
                } else null
                fetchWaterfall(WaterfallRequestInfo(placement, request, audit, exchangeFallback), result)
            }
        }, executor)
        return result
    }

    /**
     * A banner's request (BannerController) goes through the DisplayManager once the config is in:
     * it runs the placement's request and shows its fill at once.
     */
    override fun requestAd(
        mediationRequest: MediationRequest,
        onDisplayResultAction: (DisplayResult, PlacementShow, AdDisplay) -> Unit,
        onErrorAction: (Throwable) -> Unit,
        autoRequestBannerAction: (ActivityProvider, MediationRequest) -> Unit
    ) {
        config.addListener({ mediationConfig, error ->
            if (mediationConfig != null) displayManager.requestAd(mediationRequest, onDisplayResultAction, onErrorAction, autoRequestBannerAction)
            else onErrorAction(error ?: IllegalStateException("No config"))
        }, executor)
    }

    /**
     * Runs the placement's request (DisplayManager shows its fill). A banner that fails is requested
     * again (autoRequestBannerAction) after a growing delay; a refresh is not.
     */
    fun requestAd(
        mediationRequest: MediationRequest,
        autoRequestBannerAction: (ActivityProvider, MediationRequest) -> Unit
    ): SettableFuture<AdRequestInfo> {
        val placementId = mediationRequest.placementId
        if (mediationRequest.adType == Constants.AdType.BANNER && !mediationRequest.isRefresh) {
            // Each request hands on its own retry action; the delays keep growing until a banner shows.
            val backoff = autoRequestController.retryStates[placementId]?.takeUnless { it.stopped }?.backoff
                ?: RetryingTask.Backoff(BANNER_RETRY_FIRST_MILLIS, 2, BANNER_RETRY_MAX_MILLIS)
            autoRequestController.retryStates[placementId] = RetryingTask(
                { autoRequestBannerAction(contextReference, MediationRequest(mediationRequest)) }, backoff, executor
            )
        }
        return request(mediationRequest)
    }

    /** Fills that a show made unusable: their expiry timers are dropped. */
    fun clearInvalidatedFills(invalidatedFills: List<AdRequestInfo>, adType: Constants.AdType) {
        invalidatedFills.forEach { it.winnerAuctionData?.let(expirationTimerRegistry::remove) }
    }

    /** Reports each fill a show made unusable as discarded. */
    fun reportInvalidatedFills(invalidatedFills: List<AdRequestInfo>, adType: Constants.AdType) {
        invalidatedFills.forEach(analyticsReporter::reportFillDiscarded)
    }

    /** Requests a displayed placement again, so the next show finds a fill. */
    fun startAutoRefresh(mediationRequest: MediationRequest) {
        request(MediationRequest(mediationRequest.adType, mediationRequest.placementId))
    }


    /** Runs the ad unit's waterfall (WaterfallEvents: one network after another, within the ad unit's tta). */
    private fun fetchWaterfall(info: WaterfallRequestInfo, result: SettableFuture<AdRequestInfo>) {
        val waterfall = WaterfallEvents(
            WaterfallEvents.WaterfallBuilder(
                info.placement, adapterPool, impressionsStore, ScreenUtils(contextReference.applicationContext),
                info.adUnit.networkModels, analyticsReporter, FetchResult.Factory()
            ).apply {
                mediationRequest = info.mediationRequest
                timeoutMs = info.adUnit.settings.get("tta", 60) * 1000
            }
        )
        waterfall.auditResult.addListener({ results, _ ->
            info.waterfallAuditResult!!.networkResults.addAll(results.orEmpty())
            requestAuction(info, result)
        }, executor)
        waterfall.start()
    }

    /**
     * Runs the exchange's auction of a programmatic ad unit, once its waterfall is done; the
     * marketplace loads a winning bid, which goes before the waterfall's fill. Without one, the
     * waterfall's fill stands, else the exchange fallback's fill.
     */
    private fun requestAuction(info: WaterfallRequestInfo, result: SettableFuture<AdRequestInfo>) {
        val adUnit = info.adUnit
        val url = adUnit.auctionRequestData
        if (url == null) {
            onAuctionDone(info, null, null, result)
            return
        }
        val placement = info.placement
        val request = info.mediationRequest
        AuctionRequester(
            request, emptyList(), placement, adUnit, config.get().exchangeData, adapterPool, executor, Utils.ClockHelper(), idUtils,
            analyticsReporter, false, false, null, SettableFuture.create()
        ).requestAuction(
            url, adUnit.settings.get("auction_request_timeout", 5), info.waterfallAuditResult!!, adUnit.settings.get("disable_marketplace", false),
            sessionTracker, trackingIDsUtils, privacyStore, UserInfo.isChild()
        ).addListener({ response, _ ->
            if (response !is ExchangeAuctionResponse) {
                onAuctionDone(info, null, null, result)
                return@addListener
            }
            AuctionResponseProcessor(
                placement, adUnit, request, adapterPool, ScreenUtils(contextReference.applicationContext), FetchResult.Factory(),
                analyticsReporter, Utils.ClockHelper(), executor, false, PrefixedLogger("AuctionAgent", this) { it }
            ).processExchangeResponse(response).addListener({ winner, _ ->
                onAuctionDone(info, winner?.takeIf { it.fetchResult.isSuccess }, response.auctionData, result)
            }, executor)
        }, executor)
    }

    private fun onAuctionDone(info: WaterfallRequestInfo, winner: NetworkResult?, auctionData: AuctionData?, result: SettableFuture<AdRequestInfo>) {
        val fallback = info.exchangeFallback as? StateMachine
        if (winner != null) {
            info.auctionWinner = winner
            info.winnerAuctionData = auctionData
        } else if (info.networkResult == null && fallback != null) {
            // The fallback's own auction may still be running: its fill is loaded once it ends.
            val done = AtomicBoolean()
            val loadFallback = {
                if (fallback.state != StateMachine.State.REQUESTING && done.compareAndSet(false, true)) executor.execute {
                    info.auctionWinner = fallback.load(info.mediationRequest) {}?.takeIf { it.fetchResult.isSuccess }
                    info.winnerAuctionData = fallback.response?.extras
                    placementsHandler.cacheAuditResult(info)
                    result.set(info)
                }
            }
            // Told before the new state is stored: the load runs on the executor once it is.
            fallback.addListener { _, newState ->
                if (newState != StateMachine.State.REQUESTING) executor.execute {
                    while (fallback.state == StateMachine.State.REQUESTING) Thread.yield()
                    loadFallback()
                }
            }
            loadFallback()
            return
        }
        placementsHandler.cacheAuditResult(info)
        result.set(info)
    }

    fun isAvailable(adType: Constants.AdType, placementId: Int): Boolean {
        val fill = placementsHandler.getAuditResultImmediately(adType, placementId)?.networkResult ?: return false
        return fill.networkAdapter.isReady(adType, fill.networkModel.instanceId)
    }

    /** Drops the placement's fill, which lost to another ad. */
    fun notifyLoss(adType: Constants.AdType, placementId: Int) = placementsHandler.removeCachedPlacement(placementId, adType)

    /** The impression data the placement's fill would give. */
    fun getImpressionData(adType: Constants.AdType, placementId: Int): ImpressionData? =
        placementsHandler.getAuditResultImmediately(adType, placementId)?.networkResult
            ?.let { ImpressionDataInternal.create(it, it.pricingValue, sessionTracker) }

    /** Shows the placement's fill (DisplayManager). */
    fun show(adType: Constants.AdType, placementId: Int, activity: Activity) {
        contextReference.setActivity(activity)
        if (isStarted()) {
            displayManager.show(adType, placementId, null)
        } else {
            // Before the config is in there is no fill.
            val error = DisplayResult.Error(DisplayResult.ErrorType.NOT_READY, "Ad not fetched", RequestFailure.UNAVAILABLE)
            adLifecycleEvents.events.sendEvent(AdLifecycleEvents.AdShowLifecycleEvent(placementId, DisplayResult(error), adType))
        }
    }

    companion object {
        val AUTO_REQUEST_RETRY_SECONDS = longArrayOf(2, 4, 8, 16, 32, 64)
        const val BANNER_RETRY_FIRST_MILLIS = 2_000L
        const val BANNER_RETRY_MAX_MILLIS = 64_000L
    }
}
