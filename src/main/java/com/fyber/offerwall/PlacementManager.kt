/*
 * Sorts this adapter's network entries from the placements handler into standard, programmatic and
 * marketplace lists, posts each list to the main-thread event bus, and fetches or shows ads for
 * those entries as test-suite requests. The constructor loads the lists and then posts test mode
 * info, and placementChangeListener later replaces them through updatePlacements. fetchAd records
 * an analytics event, then either calls the adapter's fetch directly or, for entries in neither
 * the standard nor the marketplace list, waits for the mediation config and runs an auction. The
 * auction result passes through onAuctionResult, AuctionResponseProcessor and handleFetchResult,
 * which together complete the future that fetchAd returned.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.ExecutorPool
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import ad.mediation.EventTracker
import com.fyber.fairbid.user.UserInfo
import core.PrivacyStore
import com.fyber.fairbid.internal.TrackingIDsUtils
import ad.mediation.NetworkInstanceInfo
import ad.mediation.TimeWindow
import ad.mediation.PlacementMetadata
import ad.mediation.PrefixedLogger
import ad.mediation.ProgrammaticAuctionResponse
import ad.mediation.ScreenUtils
import org.json.JSONObject
import java.util.concurrent.ScheduledThreadPoolExecutor

class PlacementManager(val adapter: NetworkAdapter, val sdkConfiguration: MediationConfig) {
    /**
     * Starts as null but is set to a list by the updatePlacements call in init, which fetchAd
     * relies on when it reads it with !!.
     */
    var marketplacePlacements: List<PlacementMetadata>? = null
    /**
     * Stays null until notifyTestModeInfo finds an adapter that has test mode and is initialized.
     */
    var testModeInfo: Pair<String, Boolean>? = null
    val utils: Utils.ClockHelper = Utils.ClockHelper()
    val screenUtils: ScreenUtils = ScreenUtils(ServiceLocator.contextReference.applicationContext)
    var standardPlacements: List<PlacementMetadata> = emptyList()
    var programmaticPlacements: List<PlacementMetadata> = emptyList()
    val executor: ScheduledThreadPoolExecutor = ExecutorPool.getInstance()
    /**
     * Each placement change event it receives rebuilds all three placement lists from the event's
     * placements.
     */
    val placementChangeListener: EventStream.EventListener<IPlacementsHandler.PlacementChangeEvent> =
        EventStream.EventListener { event -> onPlacementsChanged(event) }
    private fun onPlacementsChanged(event: IPlacementsHandler.PlacementChangeEvent) =
        this@PlacementManager.updatePlacements(event.placements)
    /**
     * Placements are loaded before test mode info is posted, so the lists are filled before any
     * fetch or show.
     */
    init {
        this@PlacementManager.updatePlacements(ServiceLocator.placementsHandler.getPlacements())
        this@PlacementManager.notifyTestModeInfo()
    }
    /**
     * Banners record the show event here, because showAd records it only for non-banner ad types.
     * All other types record a request event.
     */
    fun fetchAd(placementData: PlacementMetadata, bannerOptions: InternalBannerOptions?): SettableFuture<FetchResult> {
        if (placementData.adType != Constants.AdType.BANNER) {
            val analyticsReporter = ServiceLocator.analyticsReporter
            val event = analyticsReporter.eventFactory.create(EventType.TEST_SUITE_REQUEST_FROM_NETWORK_SCREEN)
            event.params.putAll(NetworkInstanceInfo(adapter.canonicalName, placementData.instanceId).toMap())
            EventTracker.track(analyticsReporter.blockingEventSender, event, "event", event, false)
        } else {
            val analyticsReporter = ServiceLocator.analyticsReporter
            val event = analyticsReporter.eventFactory.create(EventType.TEST_SUITE_SHOW_FROM_NETWORK_SCREEN)
            event.params.putAll(NetworkInstanceInfo(adapter.canonicalName, placementData.instanceId).toMap())
            EventTracker.track(analyticsReporter.blockingEventSender, event, "event", event, false)
        }
        // Placements outside the standard and marketplace lists go through a test suite auction once the configuration is loaded
        return if (!standardPlacements.contains(placementData) && !marketplacePlacements!!.contains(placementData)) {
            // The future is returned unfinished. It is completed later on the executor by the
            // auction chain that starts once the mediation config future finishes.
            SettableFuture.create<FetchResult>().also { futureResult ->
                ServiceLocator.mediationManager!!.config.addListener(Runnable {
                    this.requestAuction(placementData, bannerOptions, futureResult)
                }, executor)
            }
        } else {
            // Standard and marketplace entries skip the auction, and the adapter's own result
            // future is returned with the instance id and banner options set.
            adapter.fetch(FetchOptions.Builder(adapter.canonicalName, placementData.adType, screenUtils).apply {
                networkInstanceId = placementData.instanceId
                setBannerOptions(bannerOptions)
            }.build()).resultFuture
        }
    }
    /**
     * Prefixes each log line, so a message "m" is logged as "<adType> - <placement name> - m".
     */
    private class LogMessageFormatter(private val placementData: PlacementMetadata) : Function1<String, String> {
        override fun invoke(message: String) = "${placementData.adType} - ${placementData.placement.name} - $message"
    }
    companion object {
        /**
         * A throwable whose message contains "No fill" becomes a NO_FILL result, while other
         * throwables, including those with a null message, fail the future. A
         * ProgrammaticAuctionResponse is processed further, and any other response counts as
         * NO_FILL. If both arguments are null, the future is left untouched.
         */
        private fun onAuctionResult(future: SettableFuture<FetchResult>, placementData: PlacementMetadata, request: MediationRequest, placementManager: PlacementManager, result: TimeWindow?, throwable: Throwable?) = when {
            throwable != null -> throwable.message?.let {
                if (it.contains("No fill"))
                    future.set(FetchResult(Utils.ClockHelper().getCurrentTimeMillis(), FetchFailure.NO_FILL))
                else
                    future.setException(throwable)
            } ?: future.setException(throwable)
            result != null -> {
                if (result is ProgrammaticAuctionResponse) {
                    // The processed programmatic response completes the caller's future only
                    // through handleFetchResult, which runs on the manager's executor.
                    AuctionResponseProcessor(placementData.placement, placementData.adUnit, request, ServiceLocator.adapterPool, placementManager.screenUtils, FetchResult.Factory(), ServiceLocator.analyticsReporter, placementManager.utils, placementManager.executor, false, PrefixedLogger("Test suite Auction Loader", placementManager, LogMessageFormatter(placementData))).processProgrammaticResponse(result).addListener(SettableFuture.Listener<NetworkResult> { result, t -> handleFetchResult(future, result, t) }, placementManager.executor)
                } else future.set(FetchResult(Utils.ClockHelper().getCurrentTimeMillis(), FetchFailure.NO_FILL))
            }
            else -> Unit
        }
        /**
         * Uses the same error mapping as onAuctionResult. A successful result is passed on only
         * when its network model is programmatic, and any other model is reported as NO_FILL.
         */
        private fun handleFetchResult(future: SettableFuture<FetchResult>, result: NetworkResult?, throwable: Throwable?) = when {
            throwable != null -> throwable.message?.let {
                if (it.contains("No fill"))
                    future.set(FetchResult(Utils.ClockHelper().getCurrentTimeMillis(), FetchFailure.NO_FILL))
                else
                    future.setException(throwable)
            } ?: future.setException(throwable)
            result != null -> if (result.getNetworkModel().isProgrammatic()) future.set(result.getFetchResult()) else future.set(FetchResult(Utils.ClockHelper().getCurrentTimeMillis(), FetchFailure.NO_FILL))
            else -> Unit
        }
    }
    /**
     * Runs from the config listener in fetchAd, so the config future read below has already
     * finished.
     */
    private fun requestAuction(placementData: PlacementMetadata, bannerOptions: InternalBannerOptions?, futureResult: SettableFuture<FetchResult>) {
        // The network list has one entry built from this adapter's instance, so the auction is
        // scoped to that single instance.
        val networks = listOf(NetworkModel(adapter.canonicalName, -1, placementData.adType, 2, placementData.adUnit.id, placementData.instanceId, emptyList(), placementData.data as Map<String, Any>, 0.0, 0.0, 0.0, 0.0, DefaultValues.fromJson(JSONObject()), 0))
        val request = MediationRequest(placementData.adType, placementData.placementId).apply {
            // The request is marked as a test-suite request, and banners also get a refresh
            // no-fill limit.
            setTestSuiteRequest()
            setInternalBannerOptions(bannerOptions)
            if (placementData.adType == Constants.AdType.BANNER)
                // When the ad unit's settings have no "refresh_no_fill_limit" entry, the limit
                // defaults to 3.
                setBannerRefreshLimit(placementData.adUnit.settings.get("refresh_no_fill_limit", 3))
            // Every test-suite auction from here uses the same fixed session id.
            setMediationSessionId("00000000")
        }
        val placement = placementData.placement
        val adUnit = placementData.adUnit
        val adUnitData = adUnit
        val context = ServiceLocator.contextReference.applicationContext
        // A fresh AuctionRequester is built for each call with the exchange data from the loaded
        // config. Its result is handed to onAuctionResult on the executor.
        val auctionRequester = AuctionRequester(request, networks, placement, adUnitData, ServiceLocator.mediationManager!!.config.get().exchangeData, ServiceLocator.adapterPool, executor, utils, IdUtils(context, executor), ServiceLocator.analyticsReporter, false, true, null, SettableFuture.create())
        // When the ad unit's settings have no "auction_request_timeout" entry, the timeout
        // defaults to 5, and marketplace demand stays in unless "disable_marketplace" says so.
        auctionRequester.requestAuction(ServiceLocator.exchangeUrl(), placementData.adUnit.settings.get("auction_request_timeout", 5), WaterfallAuditResult(placementData.placement, placementData.adUnit, request, utils.getCurrentTimeMillis()),
            placementData.adUnit.settings.get("disable_marketplace", false), ServiceLocator.sessionTracker, TrackingIDsUtils(), PrivacyStore(context), UserInfo.isChild()).addListener(SettableFuture.Listener<TimeWindow> { result, t -> onAuctionResult(futureResult, placementData, request, this, result, t) }, executor)
    }
    /**
     * Does nothing unless the adapter has test mode and is initialized. When init runs before the
     * adapter is initialized, testModeInfo stays null until this is called again.
     */
    fun notifyTestModeInfo() {
        if (adapter.hasTestMode() && adapter.isInitialized()) {
            // The stored pair is rebuilt from the adapter's values. The bus message carries the
            // value of a second getTestModeInfo call.
            testModeInfo = adapter.getTestModeInfo().let { Pair(it.first, it.second) }
            val message = EventBus.eventBusMainThread.obtainMessage(8)
            message.obj = adapter.getTestModeInfo()
            EventBus.eventBusMainThread.sendMessage(message)
        }
    }
    /**
     * Builds a new test-suite mediation request and FillRequest for each show. A PlacementShow
     * listener is passed to the adapter, and the adapter's AdDisplay is returned.
     */
    fun showAd(placementData: PlacementMetadata): AdDisplay {
        val mediationRequest = MediationRequest(placementData.adType, placementData.placement.id).apply {
            setTestSuiteRequest()
        }
        val startMetadata = FillRequest(
            placementData.placement,
            placementData.adUnit,
            mediationRequest,
            utils.getCurrentTimeMillis(),
            utils.getCurrentTimeMillis()
        )
        val showListener = PlacementShow(startMetadata, utils.getCurrentTimeMillis(), utils, ServiceLocator.executor, null)
        if (placementData.adType != Constants.AdType.BANNER) {
            val analyticsReporter = ServiceLocator.analyticsReporter
            val event = analyticsReporter.eventFactory.create(EventType.TEST_SUITE_SHOW_FROM_NETWORK_SCREEN)
            event.params.putAll(NetworkInstanceInfo(adapter.canonicalName, placementData.instanceId).toMap())
            EventTracker.track(analyticsReporter.blockingEventSender, event, "event", event, false)
        }
        return adapter.show(placementData.adType, placementData.instanceId, showListener)
    }
    /**
     * Rebuilds all three lists from scratch on every call and replaces the old lists instead of
     * merging into them.
     */
    fun updatePlacements(placements: Map<Int, Placement>) {
        val networks = mutableListOf<PlacementMetadata>()
        val programmaticNetworks = mutableListOf<PlacementMetadata>()
        val marketplaceNetworks = mutableListOf<PlacementMetadata>()
        placements.values.forEach { placement ->
            placement.getAdUnits().forEach { adUnit ->
                adUnit.networkModels.filter {
                    // Only entries named after this adapter's canonical name with a known ad type
                    // are kept.
                    it.name == adapter.canonicalName && it.adType != Constants.AdType.UNKNOWN
                }.forEach {
                    val networkModel = PlacementMetadata(it.name, it.instanceId, it.adType, placement, adUnit, placement.id, it.instanceData)
                    // Programmatic is checked first, so a programmatic entry whose instanceType is
                    // 4 goes to the programmatic list, not the marketplace list.
                    when {
                        it.isProgrammatic() -> programmaticNetworks
                        it.instanceType == 4 -> marketplaceNetworks
                        else -> networks
                    }.add(networkModel)
                }
            }
        }
        // The fields get new list objects, so anyone holding an earlier list keeps the old
        // contents.
        standardPlacements = networks
        programmaticPlacements = programmaticNetworks
        marketplacePlacements = marketplaceNetworks
        // Each message carries the adapter's marketing name with a copy of one list, taken at the
        // time it is sent.
        EventBus.eventBusMainThread.obtainMessage(33).also { it.obj = Pair(adapter.marketingName, standardPlacements.toList()) }.let { EventBus.eventBusMainThread.sendMessage(it) }
        EventBus.eventBusMainThread.obtainMessage(34).also { it.obj = Pair(adapter.marketingName, programmaticPlacements.toList()) }.let { EventBus.eventBusMainThread.sendMessage(it) }
        EventBus.eventBusMainThread.obtainMessage(35).also { it.obj = Pair(adapter.marketingName, marketplacePlacements?.toList()) }.let { EventBus.eventBusMainThread.sendMessage(it) }
    }
}
