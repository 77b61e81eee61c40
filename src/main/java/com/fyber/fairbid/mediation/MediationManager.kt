package com.fyber.fairbid.mediation

import ad.mediation.AdRequester
import ad.mediation.ClockCache
import ad.mediation.ExecutorProvider
import ad.mediation.ImpressionDataInternal
import ad.mediation.ListenerHolder
import ad.mediation.MediationManager2
import ad.mediation.MediationNetwork
import ad.mediation.RelevantNetworks
import ad.mediation.RequestedPlacementTracker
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
import com.fyber.fairbid.sdk.session.UserSessionTracker
import ad.mediation.AdvertisingIdHolder
import ad.mediation.AnalyticsConfiguration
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
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.offerwall.EventSender
import com.fyber.offerwall.PausableTask
import com.fyber.offerwall.PlacementRequest
import com.fyber.offerwall.FillRequest
import com.fyber.offerwall.FallbackMode
import com.fyber.offerwall.AuctionSource
import com.fyber.offerwall.ProductName
import com.fyber.offerwall.QueuingEventSender
import com.fyber.offerwall.SdkStartReporter
import ad.mediation.AdvertisingSettings
import mediation.AdapterStatusRepository
import ad.mediation.MediationStartedNotifier
import com.fyber.offerwall.StartFailureReason
import com.fyber.fairbid.internal.FairBidState
import com.fyber.offerwall.DeviceInfoParams
import com.fyber.offerwall.AdRequestInfo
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
import com.fyber.offerwall.ExchangeFallbackAgent
import com.fyber.offerwall.ExpirationTimerRegistry
import com.fyber.offerwall.IdUtils
import com.fyber.offerwall.StateMachine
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
import java.util.concurrent.atomic.AtomicInteger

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
    /**
     * Holds the config once the config request succeeds, or the request's failure; request and
     * requestAd wait on it through listeners, and isStarted reads it.
     */
    val config: SettableFuture<MediationConfig> = SettableFuture.create()
    /**
     * Completed in onSuccess only, after the adapters are created and config is set.
     */
    private val ready = SettableFuture.create<Void>()
    val adLifecycleEvents = AdLifecycleEvents()
    /**
     * Auto-requesting starts as the constructor's flag; placements are looked up through this
     * manager, so they resolve only after the config's placements are set.
     */
    val autoRequestController = AutoRequestController(AtomicBoolean(autoRequesting), executor, contextReference, ::getPlacementForId)
    val placementsHandler = PlacementsHandler()

    /** The start's settings, as FairBid's start event tells them. */
    private val startSettings = AdvertisingSettings(FairBidState()).also { it.pendingId = appId; it.initialized.set(autoRequesting) }
    /** FairBid's module: the device and app values of its start event and crash reports. */
    private val deviceInfoParams = DeviceInfoParams(contextReference.applicationContext, IdUtils(contextReference.applicationContext, executor),
        ScreenUtils(contextReference.applicationContext), TrackingIDsUtils(), Utils(), startSettings)
    /**
     * One reporter for the start event, the crash reports and, through eventSender, the analytics
     * events.
     */
    private val eventReporter = EventReporter(PayloadSender(executor), LogBridge)
    /** Sends analytics events once the start event is answered; until then they wait in its queue. */
    val eventSender = QueuingEventSender(eventReporter, executor, PausableTask.Dependencies(contextReference, executor))
    private val startEventHandler = EventSender(DataHolder(contextReference.applicationContext), eventSender, AdvertisingIdHolder(contextReference.applicationContext))
    /**
     * The start event handler is made first, so its failure callback is wired to this reporter
     * once both exist.
     */
    private val sdkStartReporter = SdkStartReporter(
        ProductName.FAIRBID, AnalyticsEvent.EventFactory(Utils.ClockHelper()), executor, eventReporter, startEventHandler,
        deviceInfoParams,
        PausableTask.Dependencies(contextReference, executor), DataHolder(contextReference.applicationContext), startSettings
    ).also { startEventHandler.reportStartEventFailure = it::sendStartFailEvent }
    /** The full-screen ads' close times per placement. */
    private val closeTimes = ClockCache(Utils.ClockHelper())
    /**
     * autoRequestController is handed over lazily, so the reporter does not read it while it is
     * being made.
     */
    val analyticsReporter = MediationEventReporter(
        AnalyticsEvent.EventFactory(Utils.ClockHelper()), PrivacyParams.Factory(contextReference.applicationContext), executor,
        Utils.ClockHelper(), ScreenUtils(contextReference.applicationContext), OfferWallEventSender(eventSender, AnalyticsConfiguration()),
        TrackingIDsUtils(), closeTimes, lazy { autoRequestController }, sdkStartReporter
    )
    private val trackingIDsUtils = TrackingIDsUtils()
    /** Tells the app's listener of the start and of each network's, and reports the networks' starts. */
    private val startedNotifier = MediationStartedNotifier(uiExecutor, analyticsReporter)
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
        // Each use waits for a config value (requestAd inside its config listener, show behind
        // isStarted), so config.get() here finds one.
        DisplayManager(
            executor, adLifecycleEvents, Utils.ClockHelper(), analyticsReporter, autoRequestController, config.get(), impressionsStore,
            placementsHandler, expirationTimerRegistry, this, mediateEndpointHandler
        )
    }

    /**
     * This manager is the banners' AdRequester: their requests come back through requestAd.
     */
    val bannerController = BannerController(
        adLifecycleEvents, analyticsReporter, executor, uiExecutor, ScreenUtils(contextReference.applicationContext), this, contextReference
    )

    init {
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
        // Every show event gets its display and reward listeners here; events of other kinds are
        // passed by.
        adLifecycleEvents.events.addListener({ event ->
            val adDisplay = (event as? AdLifecycleEvents.AdShowLifecycleEvent)?.adDisplay ?: return@addListener
            // A failed or unknown display result (false or null) counts no impression.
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
        // The application context must be an Application; the cast throws otherwise.
        AutoRequestRestarter(autoRequestController, executor)
            .start(contextReference.applicationContext as Application, contextReference, adLifecycleEvents)
    }

    /**
     * Fetches the config, then starts the adapters of the networks it names.
     */
    fun start(fairBidListener: FairBidListener?) {
        // Set before the config request goes out, so notifyStarted and notifyFailedToStart reach
        // this listener.
        startedNotifier.fairBidListener = fairBidListener
        // Crash reporting and the start event come before the config request, so a start that
        // fails is still reported.
        ServiceLocator.startCrashReporting(eventReporter, AnalyticsEvent.EventFactory(Utils.ClockHelper()))
            .run { setFairBidModule(deviceInfoParams); setConfig(startSettings) }
        sdkStartReporter.sendStartEvent()
        // The app id is form-encoded: "my app" goes out as app_id=my+app.
        val url = "$configUrl?app_id=" + URLEncoder.encode(appId, "UTF-8")
        HttpClient.createHttpConnectionBuilder(url).withResponseHandler(object : JsonObjectResponseHandler {
            override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?) {
                // An empty body parses as an empty object; a config that does not parse goes to
                // onError and fails the start like a failed request.
                val mediationConfig = try {
                    MediationConfig(response ?: JSONObject())
                } catch (e: JSONException) {
                    onError(statusCode, headers, response, e.toString())
                    return
                }
                // Adapters and placements come first, because setting config runs the waiting
                // requests, which look up placements and adapters at once; the app hears of the
                // start last, when isStarted is already true.
                startAdapters(mediationConfig)
                placementsHandler.setPlacements(mediationConfig.placements)
                config.set(mediationConfig)
                ready.set(null)
                startedNotifier.notifyStarted()
            }

            override fun onError(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?, errorMessage: String?) {
                Logger.error("MediationManager - the config request failed: $statusCode $errorMessage")
                // Every request waiting on config fails with this exception, and isStarted stays
                // false.
                config.setException(IllegalStateException("Config request failed: $statusCode $errorMessage"))
                startedNotifier.notifyFailedToStart(statusCode, errorMessage ?: "Config request failed")
            }
        }).build().trigger(executor)
    }

    private fun startAdapters(mediationConfig: MediationConfig) {
        // Adapters are created before any of them is asked for by name.
        adapterPool.createAdapters(contextReference.applicationContext, contextReference)
        // The networks' statuses are known once each network the config names has told of its start.
        val statuses = ServiceLocator.adapterStatusRepository
        // Counts down once per network the config names, whether its adapter is missing, started
        // or failed; the repository is ready at zero. With 3 networks, one of them without
        // adapter, it stands at 2 at once and at 0 after the other two report.
        val unknown = AtomicInteger(mediationConfig.networks.size)
        val known = { if (unknown.decrementAndGet() == 0) statuses.ready.set(true) }
        // No network would ever count down, so an empty list is ready at once.
        if (mediationConfig.networks.isEmpty()) statuses.ready.set(true)
        mediationConfig.networks.forEach { (name, settings) ->
            val adapter = adapterPool.getAdapter(name)
            if (adapter == null) {
                startedNotifier.adapterNotFound(name)
                known()
                return@forEach
            }
            adapter.adapterStarted.addListener({ started, error ->
                val failure = StartFailureReason(error?.toString() ?: "Not started")
                if (started == true) startedNotifier.adapterStarted(adapter)
                else {
                    adapterPool.adapterStartFailures[name] = failure
                    startedNotifier.adapterFailed(adapter, failure)
                }
                // Stored under the adapter's marketing name, while the start failure above is
                // keyed by the config's name.
                statuses.put(adapter.marketingName, AdapterStatusRepository.State(
                    emptyList(), true, adapter.isOnBoard, false, started == true, adapter.marketingVersionSafely, null))
                known()
            }, executor)
            adapter.start(settings)
        }
    }

    fun isStarted() = FutureUtils.getOrDefault(config, null) != null

    override fun getReady(): SettableFuture<Void> = ready

    /** The test suite's networks: each adapter whose SDK is on board or that the config names. */
    private fun networks(): List<MediationNetwork> {
        // Names match without case: a config key "UnityAds" marks the adapter whose canonical name
        // is "unityads".
        val configured = FutureUtils.getOrDefault(config, null)?.networks?.keys.orEmpty().map { it.lowercase() }
        return adapterPool.all.map { MediationNetwork(contextReference.applicationContext, it, it.canonicalName.lowercase() in configured) }
            .filterNot { it.hidden }
    }

    /** Sends the networks to the test suite's network list (event 1). */
    override fun publishCurrentState() {
        // The test suite's bus handles it on the main thread as message 1.
        EventBus.eventBusMainThread.obtainMessage(1, networks()).sendToTarget()
    }

    override fun forName(networkName: String?): MediationNetwork? = networks().find { it.name == networkName }

    /**
     * Null before the config is in; the list is a fresh copy on each call.
     */
    override fun getMediationAnalysis(): RelevantNetworks? = if (isStarted()) RelevantNetworks(LinkedList(networks())) else null

    fun getPlacementForId(placementId: Int): Placement = placementsHandler.getPlacementForId(placementId)

    /**
     * The app's request of a full-screen placement (AutoRequestTask): when the placement auto-requests, a request
     * without fill is made again after the delays of autoRequestRetryIntervals.
     */
    fun requestPlacement(request: MediationRequest): SettableFuture<AdRequestInfo> {
        val result = SettableFuture.create<AdRequestInfo>()
        // Each attempt, the first and every retry, runs through request.
        AutoRequestTask(request, this, request.adType, request.placementId, result) { _, retried -> request(retried) }.invoke()
        return result
    }

    /** Seconds between the requests of an auto-requesting placement without fill (the last repeats). */
    fun autoRequestRetryIntervals(adType: Constants.AdType): LongArray = AUTO_REQUEST_RETRY_SECONDS

    /**
     * Runs the placement's request (PlacementRequest: its waterfall, auction and fallbacks); the fill is kept for show.
     */
    fun request(request: MediationRequest): SettableFuture<AdRequestInfo> {
        val result = SettableFuture.create<AdRequestInfo>()
        // Any outcome without fill, failure included, asks the controller to retry a full-screen
        // placement; banners retry through the task stored in requestAd.
        result.addListener({ info, _ ->
            if (info?.hasFill != true && request.adType != Constants.AdType.BANNER) {
                autoRequestController.retryRequest(request.placementId, request.adType)
            }
        }, executor)
        // The lifecycle's "error" event is the one its listeners report as a request start.
        adLifecycleEvents.events.sendEvent(AdLifecycleEvents.ErrorEvent(request.adType, request.placementId))
        // The event carries result, so its listeners hear the outcome of this request.
        adLifecycleEvents.events.sendEvent(AdLifecycleEvents.RequestEvent(request.adType, request.placementId, result))
        // A request made before the start waits here until the config request ends; with no config
        // it fails with the config's error.
        config.addListener({ mediationConfig, error ->
            if (mediationConfig == null) {
                result.setException(error ?: IllegalStateException("No config"))
                return@addListener
            }
            val placement = getPlacementForId(request.placementId)
            val adUnit = placement.defaultAdUnit
            // Copied from the ad unit before the placement request runs.
            request.bannerRefreshInterval = adUnit.refreshInterval
            request.isFastFirstRequest = RequestedPlacementTracker.tryClaimPlacement(request, placement)
            val exchangeFallback = ExchangeFallbackAgent(
                placement, adUnit, mediationConfig, request, Utils.ClockHelper(), analyticsReporter, adapterPool, executor, idUtils,
                trackingIDsUtils, privacyStore, ScreenUtils(contextReference.applicationContext), sessionTracker, FetchResult.Factory(),
                expirationTimerRegistry
            )
            val placementRequest = PlacementRequest(
                placement, adUnit, mediationConfig, request, Utils.ClockHelper(), analyticsReporter, adapterPool, impressionsStore, executor,
                closeTimes, idUtils, trackingIDsUtils, privacyStore, ScreenUtils(contextReference.applicationContext), sessionTracker,
                FetchResult.Factory(), exchangeFallback
            )
            // The fill is cached before result completes, so a listener of result finds it through
            // isAvailable and getImpressionData.
            val done = { info: AdRequestInfo ->
                placementsHandler.cacheAuditResult(info)
                result.set(info)
            }
            placementRequest.requestPlacement({
                // A programmatic ad unit's placement that may fall back to the exchange runs the fallback auction alongside.
                if (adUnit.auctionRequestData != null && placement.canFallbackToExchange()) exchangeFallback.requestAuction()
                null
            }, request.adType, placementsHandler).addListener({ info, error ->
                when {
                    info == null -> result.setException(error)
                    // Done at once with a fill, when the fallback auction is neither running nor
                    // filled, or when the placement does not fall back to the exchange.
                    info.hasFill || exchangeFallback.state !in listOf(StateMachine.State.REQUESTING, StateMachine.State.FILL) ||
                        !fallsBackToExchange(placement) -> done(info)
                    // Without a fill while the fallback auction still runs (or its fill came after the request's check), its fill
                    // stands in once the auction ends.
                    else -> whenAuctionEnded(exchangeFallback) {
                        val fallback = placementRequest.resolveFallback(listOf(FallbackMode.EXCHANGE), info.auditResult!!, exchangeFallback, AuctionSource.AUCTION)
                        // With no exchange fill the request's own result stands.
                        done(if (fallback.networkResult == null) info else FillRequest(placement, adUnit, request, info.startTime, fallback.timestamp,
                            info.auditResult, info.fillAd, exchangeFallback, fallback.networkResult, fallback.resultSource))
                    }
                }
            }, executor)
        }, executor)
        return result
    }

    /** Whether PlacementRequest lists the exchange among the placement's fallbacks (a banner's and a price order's may not). */
    private fun fallsBackToExchange(placement: Placement) = placement.adType != Constants.AdType.BANNER &&
        placement.defaultAdUnit.fallbackMode.let { it == FallbackMode.WATERFALL || it == FallbackMode.EXCHANGE }

    /** Runs the action on the executor once the agent's auction has ended. */
    private fun whenAuctionEnded(agent: StateMachine, action: () -> Unit) {
        // Both the agent's listener and the check below may schedule run; ran lets the action run
        // once only.
        val ran = AtomicBoolean()
        val run = {
            // The agent tells its listeners before it stores the new state.
            while (agent.state == StateMachine.State.REQUESTING) Thread.yield()
            if (ran.compareAndSet(false, true)) action()
        }
        // The listener goes in before the state is read, so an auction ending between the two is
        // still heard.
        agent.addListener { _, _ -> executor.execute(run) }
        if (agent.state != StateMachine.State.REQUESTING) executor.execute(run)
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
        // Before the config is in the banner request waits; a failed config request reaches
        // onErrorAction.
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
        // Only a banner's first request, not its refresh, stores a retry task; full-screen
        // placements retry through the listener in request.
        if (mediationRequest.adType == Constants.AdType.BANNER && !mediationRequest.isRefresh) {
            // Each request hands on its own retry action; the delays keep growing until a banner shows.
            val backoff = autoRequestController.retryStates[placementId]?.takeUnless { it.stopped }?.backoff
                ?: RetryingTask.Backoff(BANNER_RETRY_FIRST_MILLIS, 2, BANNER_RETRY_MAX_MILLIS)
            // Replaced on every such request; the retry gets a copy of the request, with the same
            // flags and a new request id.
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
        // A fresh request with only the ad type and placement: refresh, banner and test suite
        // settings of the shown request are not carried.
        request(MediationRequest(mediationRequest.adType, mediationRequest.placementId))
    }


    fun isAvailable(adType: Constants.AdType, placementId: Int): Boolean {
        // False when no fill is cached; otherwise the network adapter decides for the fill's
        // instance.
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
        // The activity is kept even when the show cannot run.
        contextReference.setActivity(activity)
        if (isStarted()) {
            displayManager.show(adType, placementId, null)
        } else {
            // Before the config is in there is no fill.
            val error = DisplayResult.Error(DisplayResult.ErrorType.NOT_READY, "Ad not fetched", RequestFailure.UNAVAILABLE)
            // The failure goes out as a show event, so the listeners report it to the app like any
            // failed show.
            adLifecycleEvents.events.sendEvent(AdLifecycleEvents.AdShowLifecycleEvent(placementId, DisplayResult(error), adType))
        }
    }

    companion object {
        /**
         * Doubling from 2 s: 2, 4, 8, 16, 32, and 64 s for the sixth retry.
         */
        val AUTO_REQUEST_RETRY_SECONDS = longArrayOf(2, 4, 8, 16, 32, 64)
        /**
         * Banner retry delays start at 2 s and are capped at 64 s.
         */
        const val BANNER_RETRY_FIRST_MILLIS = 2_000L
        const val BANNER_RETRY_MAX_MILLIS = 64_000L
    }
}
