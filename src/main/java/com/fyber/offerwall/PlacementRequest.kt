/*
 * Decides whether a placement may be fetched, then runs a waterfall of traditional networks
 * alongside non-traditional network fetches, merges both into one audit sorted by CPM, and then
 * runs or skips an auction before settling on a fill or a fallback. Control moves through future
 * listeners on executorService in a fixed chain: requestPlacement, onNonTraditionalComplete,
 * onAuctionComplete, onFillResolved, and finally FutureUtils.propagate into the future that
 * requestPlacement returned. The constructor's collaborators are shared by every step of that
 * chain, and exchangeFallback is a state machine that the fallback logic both reads and loads. A
 * blocked request completes its future at once with a no-network FillRequest, and a fill still in
 * its cooldown window returns the earlier future instead.
 */
package com.fyber.offerwall

import androidx.annotation.VisibleForTesting
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.AdTypeConfigs
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.offerwall.MediationDebugReport.TreeNode
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import ad.mediation.AdUnit
import ad.mediation.AdTypeLogFormatter
import ad.mediation.TimeWindow as AuctionResponse
import ad.mediation.ExchangeAuctionResponse
import ad.mediation.ClockCache
import ad.mediation.ImpressionsStore
import mediation.MarketingNetworkAdapter
import core.OldMediationResponse as NoFillAuctionResponse
import mediation.NoUrlAuctionResponse
import ad.mediation.AuctionFetchResult as NonTraditionalAuctionResponse
import ad.mediation.PrefixedLogger
import core.PrivacyStore
import com.fyber.fairbid.user.UserInfo
import ad.mediation.ProgrammaticAuctionResponse
import java.util.function.Function as RequestStartedCallback
import ad.mediation.ScreenUtils

/**
 * Holds every collaborator that the asynchronous request chain needs; the callbacks read these
 * properties rather than receiving them as arguments, so all steps of one requestPlacement call
 * see the same placement, ad unit, mediation request and exchangeFallback.
 */
class PlacementRequest(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationConfig: MediationConfig,
    val mediationRequest: MediationRequest,
    val clockHelper: Utils.ClockHelper,

    val analyticsReporter: MediationEventReporter,
    val adapterPool: AdapterPool,
    val impressionsStore: ImpressionsStore,
    val executorService: ScheduledExecutorService,
    val fullscreenAdCloseTimestampTracker: ClockCache,
    val idUtils: IdUtils,
    val trackingIDsUtils: TrackingIDsUtils,
    val privacyStore: PrivacyStore,
    val screenUtils: ScreenUtils,
    val userSessionTracker: UserSessionTracker,
    val fetchResultFactory: FetchResult.Factory,
    val exchangeFallback: StateMachine
) {

    /**
     * Returns a future of AdRequestInfo that is set in one of three ways: at once with a
     * no-network FillRequest when a check blocks the request, by returning the cached future while
     * a previous fill is in cooldown, or later by onFillResolved after the waterfall,
     * non-traditional fetches and auction finish. onRequestStarted is invoked with the placement
     * id only when a new request really starts.
     */
    fun requestPlacement(
        onRequestStarted: RequestStartedCallback<Int, Void?>,
        requestedAdType: Constants.AdType,
        placementsHandler: PlacementsHandler
    ): SettableFuture<AdRequestInfo> {
        val future = SettableFuture.create<AdRequestInfo>()
        val requestTimestamp = System.currentTimeMillis()
        // Attached before any branch, so every result set into this future is reported as fill or
        // no fill and logged; the cooldown branch returns a different future, so this listener
        // does not run on that path.
        future.addListener(
            SettableFuture.Listener { result, throwable ->
                logRequestOutcome(result, throwable)
            },
            executorService
        )
        val adType = placement.adType
        // The checks run in order and the first failing one decides and logs, e.g. a
        // DUMMY_PLACEMENT is refused before its capping or ad type is ever looked at.
        val isRequestAllowed = when {
            placement == Placement.DUMMY_PLACEMENT -> {
                Logger.debug("PlacementRequest - The requested placement does not exist")
                false
            }
            placement.isCapped(impressionsStore) -> {
                Logger.debug(
                    "PlacementRequest - Ad fetch not allowed for placement: \"${placement.name}\"" +
                            " - id: \"${placement.id}\""
                )
                false
            }
            // A request for one ad type on a placement configured for another, e.g. a banner
            // request on an interstitial placement, is refused here.
            requestedAdType != adType -> {
                Logger.debug(
                    "PlacementRequest - The placement type \"$adType\" does not match" +
                            " the requested ad type \"$requestedAdType\""
                )
                false
            }
            adUnit == AdUnit.UNKNOWN -> {
                Logger.debug("PlacementRequest - There are no ad units configured within the requested placement")
                false
            }
            // Any single capped rule blocks the fetch; an ad unit with an empty rule list passes
            // this check.
            adUnit.cappingRules.any { it.isCapped(adUnit.id, impressionsStore) } -> {
                Logger.debug("PlacementRequest - Ad fetch not allowed for ad unit: \"${adUnit.name}\"")
                false
            }
            else -> true
        }
        if (isRequestAllowed) {
            val placementType = placement.adType
            val placementId = placement.id
            // Banners and test suite requests skip the cached-result lookup and always start a
            // fresh request.
            if (placementType != Constants.AdType.BANNER &&
                !mediationRequest.isTestSuiteRequest
            ) {
                // Yields the future of an earlier request for the same placement id and ad type,
                // or null when there was none.
                val cachedAdRequestInfoRef: SettableFuture<AdRequestInfo>? =
                    placementsHandler.getAuditResultFuture(placementId, placementType)

                if (cachedAdRequestInfoRef != null) {
                    // The value is read only when the earlier future is already done, so get()
                    // does not block here; a pending or failed earlier future counts as no cached
                    // result.
                    val cachedAdRequestInfo: AdRequestInfo? = try {
                        if (cachedAdRequestInfoRef.isDone) cachedAdRequestInfoRef.get() else null
                    } catch (e: Exception) {
                        Logger.debug("Error getting the result - $e")
                        null
                    }

                    if (cachedAdRequestInfo?.hasFill == true) {
                        val message = String.format(
                            Locale.ENGLISH,
                            "Placement %d for ad type %s has been requested before and has a fill.\n|" +
                                    "Checking for cooldown period...",
                            placementId,
                            placementType
                        )
                        Logger.debug(message)
                        // While the cooldown is valid the earlier future itself is returned, so
                        // the caller receives the same fill without any new network traffic, and
                        // the cooldown hit is reported.
                        if (cachedAdRequestInfo.isInCooldown(System.currentTimeMillis())) {
                            Logger.debug(
                                "Cooldown period is still valid - returning existing fill."
                            )
                            analyticsReporter.reportFillCooldown(cachedAdRequestInfo)
                            return cachedAdRequestInfoRef
                        } else {
                            Logger.debug("Cooldown period has expired - proceeding with the request.")
                            // An expired cooldown drops this placement's entry from the fullscreen
                            // close timestamp cache before the fresh request below runs.
                            fullscreenAdCloseTimestampTracker.cache.remove(placementId)
                        }
                    }
                }
            }
            // Reached only after every check passed and no cached fill was reused; the callback's
            // return value is ignored.
            onRequestStarted.apply(placementId)

            val networkModels = adUnit.networkModels
            // Splits the ad unit's models into buckets: a programmatic model goes to PROGRAMMATIC
            // only if its adapter is a ProgrammaticNetworkAdapter, otherwise to
            // UNSUPPORTED_PROGRAMMATIC, which none of the requests below reads; models with
            // instanceType 4 go to NON_TRADITIONAL and the rest to TRADITIONAL. Absent buckets are
            // null in the map, which is why each use adds orEmpty.
            val networksGroupedByType = networkModels
                .groupBy { networkModel ->
                    if (networkModel.isProgrammatic()) {
                        val adapter = adapterPool.getAdapter(
                            networkModel.name,
                            false
                        )
                        if (adapter is ProgrammaticNetworkAdapter) {
                            NetworkType.PROGRAMMATIC
                        } else {
                            Logger.debug(
                                "Programmatic implementation for \"${networkModel.name}\" missing" +
                                        " - filtering it from the programmatic bucket..."
                            )
                            NetworkType.UNSUPPORTED_PROGRAMMATIC
                        }
                    } else if (networkModel.instanceType == 4) {
                        NetworkType.NON_TRADITIONAL
                    } else {
                        NetworkType.TRADITIONAL
                    }
                }

            // The waterfall is built from the TRADITIONAL bucket only; non-traditional and
            // programmatic models are handled by their own requests.
            val waterfallEvents = WaterfallEvents(WaterfallEvents.WaterfallBuilder(
                placement,
                adapterPool,
                impressionsStore,
                screenUtils,
                networksGroupedByType[NetworkType.TRADITIONAL].orEmpty(),
                analyticsReporter,
                fetchResultFactory
            ).apply {
                // The "tta" setting is read as seconds, defaulting to 60, and becomes
                // milliseconds, e.g. a setting of 10 gives a 10000 ms waterfall timeout.
                timeoutMs = adUnit.settings.get("tta", 60) * 1000
                mediationRequest = this@PlacementRequest.mediationRequest
                clock = clockHelper
            })

            val nonTraditionalNetworksRequest =
                NonTraditionalNetworksRequest(
                    mediationRequest,
                    placement,
                    networksGroupedByType[NetworkType.NON_TRADITIONAL].orEmpty(),
                    adapterPool,
                    impressionsStore,
                    screenUtils,
                    fetchResultFactory,
                    analyticsReporter,
                    clockHelper,
                    executorService
                )

            Logger.debug {
                describeWaterfall(placement, adUnit, waterfallEvents, networksGroupedByType)
            }
            // Non-traditional fetches start first and run concurrently with the waterfall; only
            // the waterfall's audit future drives the next step, and buildWaterfallAudit later
            // reads whatever state the non-traditional fetches have reached by then.
            nonTraditionalNetworksRequest.fetchFromNetworks()
            waterfallEvents.start()
            // When the waterfall fails, results is null and throwable carries the cause; both are
            // passed on so the audit can still be built from the non-traditional results.
            waterfallEvents.auditResult.addListener(
                SettableFuture.Listener { results, throwable ->
                    onNonTraditionalComplete(
                        nonTraditionalRequest = nonTraditionalNetworksRequest,
                        requestTimestamp = requestTimestamp,
                        networksGroupedByType = networksGroupedByType,
                        future = future,
                        traditionalMediationResults = results,
                        traditionalMediationError = throwable
                    )
                },
                executorService
            )
        } else {
            // A blocked request completes immediately with a FillRequest that carries no audit,
            // auction response or network result, with start and last fill times only a few
            // milliseconds apart.
            future.set(
                FillRequest(
                    placement = placement,
                    adUnit = adUnit,
                    mediationRequest = mediationRequest,
                    startTime = requestTimestamp,
                    lastFillTime = System.currentTimeMillis()
                )
            )
        }
        return future
    }

    /**
     * Runs once the waterfall audit future completes, builds the merged audit, and then either
     * creates an already completed auction future or starts a real auction; both paths continue in
     * onAuctionComplete with the same audit and request timestamp.
     */
    private fun onNonTraditionalComplete(
        nonTraditionalRequest: NonTraditionalNetworksRequest,
        requestTimestamp: Long,
        networksGroupedByType: Map<NetworkType, List<NetworkModel>>,
        future: SettableFuture<AdRequestInfo>,
        traditionalMediationResults: List<NetworkResult>?,
        traditionalMediationError: Throwable?
    ) {
        val waterfallAuditResult = buildWaterfallAudit(
            nonTraditionalRequest,
            traditionalMediationResults,
            requestTimestamp,
            traditionalMediationError
        )
        // May be null when the ad unit has no supported programmatic models; the auction requester
        // then receives an empty list.
        val progNetworks = networksGroupedByType[NetworkType.PROGRAMMATIC]
        val userSessionTracker = userSessionTracker
        val trackingIDsUtils = trackingIDsUtils
        val privacyStore = privacyStore
        val auctionFuture =

            if (adUnit.auctionRequestData.isNullOrEmpty()) {
                Logger.debug(
                    "PlacementRequest - Cannot run auction - " +
                            "returning mediation result right away"
                )
                val timestamp = System.currentTimeMillis()
                SettableFuture.create<AuctionResponse>().apply {
                    set(NoUrlAuctionResponse(timestamp, timestamp))
                }
            } else {
                val auctionAgent = AuctionRequester(
                    mediationRequest,
                    progNetworks.orEmpty(),
                    placement,
                    adUnit,
                    mediationConfig.exchangeData,
                    adapterPool,
                    executorService,
                    clockHelper,
                    idUtils,
                    analyticsReporter,
                    false,
                    false,
                    null,
                    SettableFuture.create()
                )
                Logger.debug(
                    "PlacementRequest - AuctionAgent ($auctionAgent)  created for placement - " +
                            "${placement.name}(id: ${placement.id})"
                )
                val adTypeSettings = AdTypeConfigs.forAdType(
                    placement.adType,
                    mediationConfig.sdkConfiguration
                )
                // The auction timeout comes from the ad unit's "auction_request_timeout" setting
                // with a default of 5, and the waterfall audit is handed over so the auction runs
                // with the waterfall outcome known; the marketplace flag comes from the ad type
                // configuration.
                auctionAgent.requestAuction(
                    adUnit.auctionRequestData,
                    adUnit.settings.get("auction_request_timeout", 5),
                    waterfallAuditResult,
                    adTypeSettings.get("disable_marketplace", false),
                    userSessionTracker,
                    trackingIDsUtils,
                    privacyStore,
                    UserInfo.isChild()
                )
            }
        auctionFuture.addListener(
            SettableFuture.Listener { result, throwable ->
                onAuctionComplete(
                    waterfallAuditResult,
                    requestTimestamp,
                    future,
                    result,
                    throwable
                )
            },
            executorService
        )
    }

    /**
     * Maps the auction response type to a future of the winning NetworkResult, failing that future
     * with an AuctionErrors value when there is no usable winner, and then hands both the winner
     * or error and the original response to onFillResolved.
     */
    private fun onAuctionComplete(
        waterfallAuditResult: WaterfallAuditResult,
        requestTimestamp: Long,
        future: SettableFuture<AdRequestInfo>,
        auctionResult: AuctionResponse?,
        auctionError: Throwable?
    ) {
        val auctionFillStateFuture = when (auctionResult) {
            is NonTraditionalAuctionResponse -> {
                SettableFuture.create<NetworkResult>().also { fillState ->
                    val tmnWinner = waterfallAuditResult.winner
                    if (tmnWinner != null) {
                        fillState.set(tmnWinner)
                    } else {
                        fillState.setException(AuctionErrors.MissingTmnFill())
                    }
                }
            }
            is ProgrammaticAuctionResponse -> {
                AuctionResponseProcessor(
                    placement,
                    adUnit,
                    mediationRequest,
                    adapterPool,
                    screenUtils,
                    fetchResultFactory,
                    analyticsReporter,
                    clockHelper,
                    executorService,
                    false,
                    PrefixedLogger("AuctionAgent", this, AdTypeLogFormatter(this))
                ).processProgrammaticResponse(auctionResult)
            }
            is ExchangeAuctionResponse -> {
                val sdkConfiguration = mediationConfig.sdkConfiguration
                val adTypeSettings =
                    AdTypeConfigs.forAdType(placement.adType, sdkConfiguration)
                // Even when the exchange answered, a marketplace-disabled ad type reports the
                // event and fails the fill state, so onFillResolved goes on to the fallbacks.
                if (adTypeSettings.get("disable_marketplace", false)) {
                    analyticsReporter.reportAuctionMarketplaceDisabled(placement, adUnit, mediationRequest)
                    SettableFuture.create<NetworkResult>()
                        .apply {
                            setException(AuctionErrors.MarketplaceDisabled())
                        }
                } else {
                    AuctionResponseProcessor(
                        placement,
                        adUnit,
                        mediationRequest,
                        adapterPool,
                        screenUtils,
                        fetchResultFactory,
                        analyticsReporter,
                        clockHelper,
                        executorService,
                        false,
                        PrefixedLogger("AuctionAgent", this, AdTypeLogFormatter(this))
                    ).processExchangeResponse(auctionResult)
                }
            }
            is NoFillAuctionResponse -> {
                SettableFuture.create<NetworkResult>().also {
                    it.setException(AuctionErrors.NoFill())
                }
            }

            is NoUrlAuctionResponse -> {
                SettableFuture.create<NetworkResult>().also {
                    it.setException(AuctionErrors.Unknown(Exception("No auction run - there was no url")))
                }
            }
            else -> {
                SettableFuture.create<NetworkResult>().also {
                    val throwable = if (auctionError != null) {
                        // localizedMessage may be null, so a fixed text is logged instead.
                        val errorMessage = auctionError.localizedMessage ?: "Unknown error"
                        Logger.debug("PlacementRequest - Auction failed - $errorMessage")
                        auctionError
                    } else {
                        AuctionErrors.Unknown(Exception("Unknown error"))
                    }

                    it.setException(throwable)
                }
            }
        }
        auctionFillStateFuture.addListener(
            SettableFuture.Listener { winner, error ->
                onFillResolved(
                    waterfallAuditResult,
                    requestTimestamp,
                    future, auctionResult, winner, error
                )
            },
            executorService
        )
    }

    /**
     * Builds the final AdRequestInfo and always completes the caller's future through propagate,
     * in one of three ways: an auction or TMN fill, a test suite result with no winner, or a
     * FillRequest whose winner comes from the fallback modes.
     */
    private fun onFillResolved(
        waterfallAuditResult: WaterfallAuditResult,
        requestTimestamp: Long,
        future: SettableFuture<AdRequestInfo>,
        auctionResult: AuctionResponse?,
        auctionFillStateWinner: NetworkResult?,
        auctionFillStateError: Throwable?
    ) {
        val timestamp = System.currentTimeMillis()
        // Only a winner whose fetch succeeded counts; its source is Marketplace when the auction
        // pointed at the waterfall winner, and Standard for every other response type.
        val auctionFillInfo = if (
            auctionFillStateWinner != null &&
            auctionFillStateWinner.fetchResult.isSuccess
        ) {
            FillRequest(
                placement = placement,
                adUnit = adUnit,
                mediationRequest = mediationRequest,
                startTime = requestTimestamp,
                lastFillTime = timestamp,
                auditResult = waterfallAuditResult,
                fillAd = auctionResult,
                adResult = exchangeFallback,
                networkResult = auctionFillStateWinner,
                state = when (auctionResult) {
                    is NonTraditionalAuctionResponse -> ResultSource.Marketplace
                    else -> ResultSource.Standard
                }
            )
        } else if (auctionResult is NonTraditionalAuctionResponse) {
            val tmnWinner = waterfallAuditResult.winner
            if (tmnWinner != null) {
                FillRequest(
                    placement = placement,
                    adUnit = adUnit,
                    mediationRequest = mediationRequest,
                    startTime = requestTimestamp,
                    lastFillTime = timestamp,
                    auditResult = waterfallAuditResult,
                    fillAd = auctionResult,
                    adResult = exchangeFallback,
                    networkResult = tmnWinner,
                    state = ResultSource.Marketplace
                )
            } else {
                Logger.debug(
                    "PlacementRequest - The auction returned a TMN fill but there's none " +
                            "available"
                )
                null
            }
        } else null

        val resultFuture =
            if (auctionFillInfo != null) {
                SettableFuture.create<AdRequestInfo>().apply { set(auctionFillInfo) }
            } else if (mediationRequest.isTestSuiteRequest) {
                SettableFuture.create<AdRequestInfo>().apply {
                    set(
                        FillRequest(
                            placement = placement,
                            adUnit = adUnit,
                            mediationRequest = mediationRequest,
                            startTime = requestTimestamp,
                            lastFillTime = timestamp,
                            auditResult = waterfallAuditResult,
                            fillAd = auctionResult,
                            adResult = exchangeFallback
                        )
                    )
                }
            } else {
                // A winner that exists but failed has its failure message wrapped, choosing
                // Failure for models with instanceType 3 and Error for the rest; otherwise the
                // error from the fill state future is used as it stands.
                val throwable = if (auctionFillStateWinner != null &&
                    !auctionFillStateWinner.fetchResult.isSuccess
                ) {
                    val errorMessage = auctionFillStateWinner.fetchResult.fetchFailure
                        ?.message ?: "Unknown error"
                    (
                        if (auctionFillStateWinner.networkModel.instanceType == 3) {
                            AuctionErrors.Failure(errorMessage)
                        } else {
                            AuctionErrors.Error(errorMessage)
                        }
                        )
                } else {
                    auctionFillStateError
                }
                // The converted error's reason is what the fallback results record as their
                // source, e.g. in ResultSource.Waterfall(reason) or ResultSource.Auction(reason).
                val auctionError = AuctionErrors.from(
                    throwable
                )
                val fallbacks = getFallbacks(
                    adType = placement.adType,
                    adUnit = adUnit,
                    exchangeFallback = exchangeFallback,
                    waterfallAuditResult = waterfallAuditResult
                )
                val waterfallFallback = resolveFallback(
                    fallbacks = fallbacks,
                    waterfallAuditResult = waterfallAuditResult,
                    exchangeFallback = exchangeFallback,
                    reason = auctionError.reason
                )
                // If EXCHANGE was among the fallback modes, the exchange state machine is still
                // NOT_LOADED and no fallback produced a network result, the result carries
                // fallbackState Auction(AUCTION); in every other case fallbackState is null.
                val shouldRequestBeRetried = exchangeFallback.state == StateMachine.State.NOT_LOADED
                val fallbackReason = if (fallbacks.contains(FallbackMode.EXCHANGE) &&
                    shouldRequestBeRetried &&
                    waterfallFallback.networkResult == null
                ) {
                    ResultSource.Auction(AuctionSource.AUCTION)
                } else null

                SettableFuture.create<AdRequestInfo>().apply {
                    set(
                        FillRequest(
                            placement = placement,
                            adUnit = adUnit,
                            mediationRequest = mediationRequest,
                            startTime = requestTimestamp,
                            lastFillTime = waterfallFallback.timestamp,
                            auditResult = waterfallAuditResult,
                            fillAd = auctionResult,
                            adResult = exchangeFallback,
                            networkResult = waterfallFallback.networkResult,
                            state = waterfallFallback.resultSource,
                            fallbackState = fallbackReason
                        )
                    )
                }
            }

        // Copies the result into the future returned by requestPlacement on executorService, which
        // in turn runs the reporting listener that requestPlacement attached.
        FutureUtils.propagate(
            resultFuture,
            future,
            executorService
        )
    }

    /**
     * Tries the fallback modes in list order and returns the first that yields a fill, recursing
     * on the remaining modes after each miss; an empty list, or a list where every mode misses,
     * yields a FallbackCheck with the current time and null winner and source. For example,
     * [WATERFALL, EXCHANGE] with no successful waterfall winner falls through to an exchange load.
     */
    fun resolveFallback(
        fallbacks: List<FallbackMode>,
        waterfallAuditResult: WaterfallAuditResult,
        exchangeFallback: StateMachine,
        reason: AuctionSource
    ): FallbackCheck {
        fun mapFallbackModeToFillState(
            fallbackMode: FallbackMode
        ): FallbackWinner? {
            return when (fallbackMode) {
                FallbackMode.EXCHANGE -> {
                    // Used only to choose the log text when the placement does not allow the
                    // exchange fallback.
                    val useExchangeFallback = exchangeFallback.isFilled
                    if (placement.canFallbackToExchange()) {
                        // Loading the exchange fallback may return null or a failed fetch; either
                        // yields null here, so resolveFallback moves on to the next mode.
                        exchangeFallback.load(
                            mediationRequest,
                            MarketplaceModelAction(this, reason)
                        )?.takeIf { it.fetchResult.isSuccess }?.let { fillState ->
                            FallbackWinner(
                                winner = fillState,
                                resultSource = ResultSource.Auction(reason)
                            )
                        }
                    } else {
                        Logger.info(
                            "PlacementRequest - Exchange fallback - 'exchange_fallback' flag is false: " +
                                    if (useExchangeFallback) {
                                        "not using the exchange fallback markup"
                                    } else {
                                        "no exchange fallback markup to be discarded"
                                    }
                        )
                        null
                    }
                }
                // Both waterfall modes pick the waterfall's successful winner; they differ only in
                // the source recorded for it.
                FallbackMode.WATERFALL_AFTER_EXCHANGE,
                FallbackMode.WATERFALL -> {
                    if (placement.canFallbackToMediation()) {
                        // Only a winner with a non-null and successful fetch result counts as a
                        // fill to fall back to.
                        val tmnWinner = waterfallAuditResult.winner
                            ?.takeIf { it.fetchResult != null && it.fetchResult.isSuccess }

                        tmnWinner?.apply {
                            Logger.info(
                                "PlacementRequest - Waterfall fallback - Falling back to mediation winner."
                            )
                        } ?: apply {
                            Logger.info(
                                "PlacementRequest - Waterfall fallback - there is no TMN fill to fall back to"
                            )
                        }

                        tmnWinner?.let { networkResult ->
                            val source = if (fallbackMode == FallbackMode.WATERFALL_AFTER_EXCHANGE &&
                                (exchangeFallback.state == StateMachine.State.NOT_LOADED || exchangeFallback.state == StateMachine.State.LOADING)
                            ) {
                                ResultSource.Exchange()
                            } else {
                                ResultSource.Waterfall(reason)
                            }

                            analyticsReporter.reportAuctionFallback(
                                networkResult.networkModel,
                                adUnit,
                                mediationRequest,
                                source
                            )

                            FallbackWinner(
                                winner = networkResult,
                                resultSource = source,
                            )
                        }
                    } else {
                        // Used only to choose the log text when the placement does not allow the
                        // mediation fallback.
                        val useMediationFallback = waterfallAuditResult.winner
                            ?.takeIf { it.fetchResult != null }
                            ?.fetchResult?.isSuccess ?: false

                        Logger.info(
                            "PlacementRequest - Waterfall fallback - 'mediation_fallback' flag is false: " +
                                    if (useMediationFallback) {
                                        "discarding TMN fill"
                                    } else {
                                        "no TMN fill to be discarded"
                                    }
                        )
                        null
                    }
                }
                // The ad unit's other modes apply to the show (PlacementShow); a request never lists them.
                else -> null
            }
        }

        // firstOrNull on an empty list ends the recursion with the empty FallbackCheck, so a list
        // of n modes recurses at most n times.
        return fallbacks.firstOrNull()?.run {
            mapFallbackModeToFillState(this)?.let { fillState ->
                FallbackCheck(
                    timestamp = System.currentTimeMillis(),
                    networkResult = fillState.winner,
                    resultSource = fillState.resultSource
                )
            } ?: resolveFallback(
                fallbacks.drop(1),
                waterfallAuditResult,
                exchangeFallback,
                reason
            )
        } ?: FallbackCheck(System.currentTimeMillis(), null, null)
    }

    /**
     * Merges the traditional waterfall results with the non-traditional fetch outcomes, sorts them
     * by descending CPM, and picks the first successful result as the winner of the returned
     * audit; the audit is built and logged even when the waterfall itself failed.
     */
    fun buildWaterfallAudit(
        nonTraditionalRequest: NonTraditionalNetworksRequest,
        traditionalResults: List<NetworkResult>?,
        requestTimestamp: Long,
        traditionalMediationError: Throwable?
    ): WaterfallAuditResult {
        // Holds a timestamp taken on entry, not a duration, so it is read before the
        // non-traditional results are gathered.
        val timeTook = System.currentTimeMillis()
        val nonTraditionalResults = nonTraditionalRequest.results
        // The non-traditional results are collected only once per request
        if (nonTraditionalRequest.isCompleted.compareAndSet(false, true)) {
            val nonTraditionalAdNetworks = nonTraditionalRequest.fetchesByNetwork
            nonTraditionalResults.addAll(ArrayList<NetworkResult>().apply {
                nonTraditionalAdNetworks.forEach { (ntNetwork, nonTraditionalAdNetwork) ->
                    val adapter = synchronized(nonTraditionalRequest.adapterPool) {
                        nonTraditionalRequest.adapterPool.getAdapter(
                            ntNetwork.name,
                            true
                        )
                    } as MarketingNetworkAdapter?
                    if (adapter != null) {
                        val now = System.currentTimeMillis()
                        Logger.debug(
                            "NonTraditionalNetworksRequest - checking fetch result " +
                                    "for ${ntNetwork.name} instance id ${ntNetwork.instanceId}"
                        )
                        // A fetch that has not finished by now, or whose get() throws, is recorded
                        // as a TIMEOUT failure with the current time, so slow non-traditional
                        // networks never hold up the audit.
                        val fetchResult = nonTraditionalAdNetwork.resultFuture.let { future ->
                            try {
                                if (future.isDone) future.get()
                                else FetchResult(
                                    System.currentTimeMillis(),
                                    FetchFailure.TIMEOUT
                                )
                            } catch (e: Exception) {
                                Logger.debug(
                                    "NonTraditionalNetworksRequest - error when getting the fetch result - $e"
                                )
                                FetchResult(
                                    System.currentTimeMillis(),
                                    FetchFailure.TIMEOUT
                                )
                            }
                        }
                        // Missing predictions count as 0.0; the CPM drives the sort order below
                        // and the pricing value goes into the instance status and the builder.
                        val cpm = (adapter.getPredictedEcpm(
                            ntNetwork.adType,
                            ntNetwork.instanceId
                        ) ?: 0.0)
                        val pricingValue = (adapter.getPricingValue(
                            ntNetwork.adType,
                            ntNetwork.instanceId
                        ) ?: 0.0)

                        // For timeouts the reported time is now minus the network's timeoutMillis,
                        // e.g. now at 10000 ms with a 3000 ms timeout reports 7000.
                        fetchResult.fetchFailure?.let {
                            if (it.errorType == RequestFailure.TIMEOUT) {
                                nonTraditionalRequest.analyticsReporter.reportTpnFetchTimeout(
                                    nonTraditionalRequest.mediationRequest,
                                    ntNetwork,
                                    now - nonTraditionalAdNetwork.timeoutMillis,
                                    nonTraditionalAdNetwork.isRetryable
                                )
                            }
                        }
                        // The instance status is posted only when the fetch result maps to a
                        // non-null fill result.
                        val analyticsName =
                            fetchResult.toFillResult()
                        if (analyticsName != null) {
                            NonTraditionalNetworksRequest.postInstanceStatus(
                                ntNetwork,
                                analyticsName,
                                pricingValue
                            )
                        }
                        // Both the predicted eCPM and the eCPM override extras are set to the same
                        // CPM value.
                        add(
                            NetworkResult.Builder(
                                fetchResult,
                                ntNetwork,
                                adapter,
                                nonTraditionalRequest.mediationRequest.requestId
                            ).setPricingValue(pricingValue)
                                .setCpm(cpm)
                                .setExtraInstanceData(
                                    mapOf(
                                        "predicted_ecpm" to cpm,
                                        "ecpm_override" to cpm
                                    )
                                )
                                .setDemandSource(adapter.marketingName)
                                .build()
                        )
                    }
                }
            })
        }

        // Failed results stay in the list for reporting; only success decides the winner. For
        // example CPMs 2.0 failed, 1.5 filled and 1.0 filled give winner 1.5, and because
        // sortedWith is stable, equal CPMs keep traditional results ahead of non-traditional ones.
        val waterfallResults = (traditionalResults.orEmpty() + nonTraditionalResults)
            .sortedWith(CpmComparator())
        val winner = waterfallResults.firstOrNull { it.fetchResult.isSuccess }
        val waterfallAudit = WaterfallAuditResult(
            placement,
            adUnit,
            mediationRequest,
            winner,
            requestTimestamp,
            timeTook,
            waterfallResults
        )

        // A null traditional list means the waterfall future failed; the error is logged with its
        // cause while the audit is still returned from the non-traditional results alone.
        if (traditionalResults == null) {
            Logger.error(
                "PlacementRequest - Error while evaluating " +
                        "the networks within the waterfall",
                traditionalMediationError
            )
        }
        Logger.debug {
            describeWaterfallAudit(waterfallAudit)
        }

        return waterfallAudit
    }

    /**
     * Reports fill or no fill and logs the result; when the future failed with an exception the
     * result is null and nothing is reported.
     */
    private fun logRequestOutcome(result: AdRequestInfo?, error: Throwable?) {
        result?.run {
            if (hasFill) {
                analyticsReporter.reportFill(result)
            } else {
                analyticsReporter.reportNoFill(result)
            }
            Logger.debug { describePlacementResult(result) }
        }
    }

    /**
     * Compares o2 to o1 so higher CPMs sort first, e.g. 3.0, 1.5, 0.2.
     */
    private class CpmComparator : Comparator<NetworkResult> {
        override fun compare(o1: NetworkResult, o2: NetworkResult): Int =
            o2.cpm.compareTo(o1.cpm)
    }

    companion object {

        /**
         * Banners always use the waterfall fallback alone; other ad types choose by the ad unit's
         * fallback mode ordinal, and ordinals outside 0, 1 and 3 give an empty list, so no
         * fallback is tried. A WATERFALL entry at any position after the first becomes
         * WATERFALL_AFTER_EXCHANGE, so ordinal 1 gives [EXCHANGE, WATERFALL_AFTER_EXCHANGE].
         */
        private fun getFallbacks(
            adType: Constants.AdType,
            adUnit: AdUnit,
            exchangeFallback: StateMachine,
            waterfallAuditResult: WaterfallAuditResult
        ): List<FallbackMode> = if (adType == Constants.AdType.BANNER) {
            listOf(FallbackMode.WATERFALL)
        } else {
            when (adUnit.fallbackMode.ordinal) {
                0 -> listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                1 -> listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                // Order depends on whether the exchange fallback price beats the waterfall winner
                3 -> {
                    // A price of 1.2 against a waterfall winner's pricing value of 1.0 puts the
                    // exchange first, and equal values do too; with no waterfall winner the
                    // comparison is against 0.0, and a null exchange price leaves only the
                    // waterfall.
                    exchangeFallback.getPrice()?.let {
                        if (it.toDouble() - (waterfallAuditResult.winner?.pricingValue ?: 0.0) >= 0.0) {
                            listOf(FallbackMode.EXCHANGE, FallbackMode.WATERFALL)
                        } else {
                            listOf(FallbackMode.WATERFALL, FallbackMode.EXCHANGE)
                        }
                    } ?: listOf(FallbackMode.WATERFALL)
                }
                else -> emptyList()
            }
        }.mapIndexed { index, fallbackMode ->
            when {
                index > 0 && fallbackMode == FallbackMode.WATERFALL -> FallbackMode.WATERFALL_AFTER_EXCHANGE
                else -> fallbackMode
            }
        }

        /**
         * Renders the request node and the waterfall results as a boxed tree for debug logs,
         * showing a single "None" child when the audit has no results.
         */
        private fun describeWaterfallAudit(waterfallAuditResult: WaterfallAuditResult): String {
            val placement = waterfallAuditResult.placement
            val placementInfo = "Requested placement - ${placement.name} " +
                    "(id: ${placement.id}) with ad type - ${placement.adType}"
            val waterfallResults = waterfallAuditResult.networkResults
                .takeIf { it.isNotEmpty() }
                ?.let { networkResults ->
                    TreeNode(
                        "Waterfall results",
                        networkResults.map { networkResult ->
                            MediationDebugReport.buildNetworkResultNode(
                                networkResult
                            )
                        }
                    ).render()
                }
                ?: TreeNode(
                    "Waterfall results", listOf(
                        TreeNode("None", emptyList())
                    )
                ).render()
            return "\n\n" + MediationDebugReport.renderBox(
                placementInfo,
                """${MediationDebugReport.buildMediationRequestNode(waterfallAuditResult.mediationRequest).render()}
            |
            |$waterfallResults""".trimMargin()
            )
        }

        /**
         * Renders the final result for debug logs with the fallback mode, total time, winner and
         * its source, the detailed timings and the ad unit's auction request data, or a no-fill
         * line when there is no network result.
         */
        private fun describePlacementResult(
            placementRequestResult: AdRequestInfo
        ): String {
            val placement = placementRequestResult.placement
            val placementInfo = "Requested placement - ${placement.name} (id: ${placement.id})" +
                    " with ad type - ${placement.adType}"
            val winnerTree = placementRequestResult.networkResult
                ?.let { result ->
                    TreeNode(
                        "Winner",
                        listOf(
                            MediationDebugReport.buildNetworkResultNode(result),
                            TreeNode(
                                "Source - ${placementRequestResult.state?.description}",
                                emptyList()
                            )
                        )
                    ).render()
                }
                ?: "No fill for this request"
            val request = placementRequestResult.mediationRequest
            val adUnit = placementRequestResult.adUnit
            val auctionUrl = buildString {
                append("Fyber Marketplace URL:\n\t").apply {
                    if (adUnit != AdUnit.UNKNOWN) {
                        append(adUnit.auctionRequestData)
                    } else {
                        append("No URL found")
                    }
                }
            }

            // Each timing node exists only when its part of the request ran, and listOfNotNull
            // drops the missing ones, so a blocked request shows an empty detailed timing list.
            val waterfallTiming = placementRequestResult.auditResult?.let {
                MediationDebugReport.buildTimingNode(
                    "Waterfall times",
                    it.startTimestamp,
                    it.endTimestamp
                )
            }
            val marketplaceTiming = placementRequestResult.fillAd?.let {
                MediationDebugReport.buildTimingNode(
                    "Auction request times",
                    it.start,
                    it.end
                )
            }
            val fallbackAuctionTiming = placementRequestResult.adResult?.response?.let {
                MediationDebugReport.buildTimingNode(
                    "Fallback auction request times",
                    it.start,
                    it.end
                )
            }
            val waterfallRule = TreeNode(
                "Fallback mode",
                listOf(
                    TreeNode(placementRequestResult.adUnit.fallbackMode.name, emptyList())
                )
            )
            val requestTimes = TreeNode(
                "Detailed timings",
                listOfNotNull(waterfallTiming, marketplaceTiming, fallbackAuctionTiming)
            )
            val totalTiming = MediationDebugReport.buildTimingNode(
                "Total Request time",
                placementRequestResult.startTime,
                placementRequestResult.lastFillTime
            )

            return "\n\n" + MediationDebugReport.renderBox(
                placementInfo,
                """${MediationDebugReport.buildMediationRequestNode(request).render()}
            |${waterfallRule.render()}
            |${totalTiming.render()}
            |${winnerTree}
            |
            |${requestTimes.render()}
            |
            |${auctionUrl}""".trimMargin()
            )
        }

        /**
         * Renders the planned request before any fetch starts, listing the waterfall entries, the
         * non-traditional and programmatic buckets, and the ad unit's auction request data.
         */
        private fun describeWaterfall(
            placement: Placement,
            adUnit: AdUnit,
            waterfall: WaterfallEvents,
            networksGroupedByType: Map<NetworkType, List<NetworkModel>>
        ): String {
            val ntNetworks = networksGroupedByType[NetworkType.NON_TRADITIONAL]
            val progNetworks = networksGroupedByType[NetworkType.PROGRAMMATIC]
            val placementInfo = "Requested placement - ${placement.name} " +
                    "(id: ${placement.id}) with ad type - ${placement.adType}"
            val request = waterfall.mediationRequest
            val mediationNetworkNodes =
                if (waterfall.entries.isEmpty()) {
                    listOf(
                        TreeNode("None", emptyList())
                    )
                } else {
                    waterfall.entries
                        .map { eventTracker ->
                            val networkData = listOfNotNull(
                                "instance id: ${eventTracker.networkModel.instanceId}",
                                "pricing value: ${eventTracker.networkModel.pricingValue}",

                                if (eventTracker.fetchResult.isSuccess || eventTracker.fetchResult.fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED) {
                                    "fetch result: ${
                                        if (eventTracker.fetchResult.isSuccess) {
                                            "Fill"
                                        } else {
                                            "${eventTracker.fetchResult.fetchFailure}"
                                        }
                                    }"
                                } else null
                            )
                            TreeNode(
                                "Network name: ${eventTracker.networkModel.name}",
                                networkData.map { TreeNode(it, emptyList()) },
                            )
                        }
                }
            val auctionUrl = buildString {
                append("Fyber Marketplace URL:\n\t").apply {
                    if (adUnit != AdUnit.UNKNOWN) {
                        append(adUnit.auctionRequestData)
                    } else {
                        append("No URL found")
                    }
                }
            }

            return " \n" + MediationDebugReport.renderBox(
                placementInfo,
                """${MediationDebugReport.buildMediationRequestNode(request).render()}
            |
            |${TreeNode("Waterfall Mediation Networks", mediationNetworkNodes).render()}
            |${formatNetworks("Non traditional Networks", ntNetworks, false)}
            |${formatNetworks("Programmatic Networks", progNetworks, true)}
            |
            |$auctionUrl""".trimMargin()
            )
        }
    }

    /**
     * Pairs the winning network result with the source tag that resolveFallback records for it; it
     * is used only inside the fallback resolution.
     */
    class FallbackWinner(
        val winner: NetworkResult,
        val resultSource: ResultSource,
    )

    /**
     * Outcome of resolveFallback: a null networkResult and resultSource mean that no fallback mode
     * produced a fill, and timestamp becomes the result's last fill time.
     */
    @VisibleForTesting
    class FallbackCheck(
        val timestamp: Long,
        val networkResult: NetworkResult?,
        val resultSource: ResultSource?
    )
}
