/*
 * Shows one placement's ad and, if the request winner fails to display, switches to a fallback
 * source. The chosen network result is shown through its adapter. The network's AdDisplay is then
 * watched: its first display event races the start of an activity under a timeout. The first sign
 * of a working display relays that network display's listeners and streams into this object's own
 * adDisplay. If the request winner fails, an ordered list of fallback modes is walked recursively,
 * dropping the head each time a mode is unusable. A fallback that succeeds overwrites showSource,
 * fallbackResult and winnerInfo before its callbacks run, so readers such as getNetworkModel see
 * the replacement.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.ShowOptions
import com.fyber.fairbid.common.concurrency.SettableFuture.Listener
import com.fyber.fairbid.common.concurrency.anyOf
import com.fyber.fairbid.common.concurrency.bindFutures
import com.fyber.fairbid.common.concurrency.isTimeoutException
import com.fyber.fairbid.common.concurrency.withTimeout
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.offerwall.FallbackMode.CACHE
import com.fyber.offerwall.FallbackMode.EXCHANGE
import com.fyber.offerwall.FallbackMode.NONE
import com.fyber.offerwall.FallbackMode.PRICE
import com.fyber.offerwall.FallbackMode.WATERFALL
import com.fyber.offerwall.PlacementShow.ShowSource.EXCHANGE_FALLBACK
import com.fyber.offerwall.PlacementShow.ShowSource.REQUEST_WINNER
import com.fyber.offerwall.PlacementShow.ShowSource.WATERFALL_FALLBACK
import ad.mediation.TimeWindow
import ad.mediation.ValueThresholdProperty
import ad.mediation.FallbackShowHandler
import java.util.UUID
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance per show attempt; its public adDisplay is the aggregate display that network events
 * are relayed into once bindDisplayListeners has run.
 */
class PlacementShow(
    val placementRequestResult: AdRequestInfo,
    val timeout: Long,
    private val clockHelper: Utils.ClockHelper,
    executorService: ScheduledThreadPoolExecutor,
    val showOptions: ShowOptions?,
) {
    /**
     * Every listener, stream binding, timeout and exchange fill load in this class is scheduled on
     * this executor, so callbacks arrive off the caller's thread.
     */
    private val executor: ScheduledExecutorService = executorService

    private val showUUID = UUID.randomUUID().toString()

    val adDisplay = PlacementAdDisplay()

    /**
     * Starts at -1L, meaning no successful display has been recorded yet; each success later
     * stores the current wall-clock millis.
     */
    private val showSuccessTimestampDelegate = ValueThresholdProperty(
        -1L,
        this
    )

    /**
     * Written by the network adDisplayedListener in observeDisplay and by onAdDisplayed on the
     * aggregate display, so one success may set it twice.
     */
    var showSuccessTimestamp by showSuccessTimestampDelegate

    /**
     * Starts as REQUEST_WINNER; a successful waterfall or exchange fallback overwrites it,
     * together with fallbackResult and winnerInfo.
     */
    var showSource: ShowSource = REQUEST_WINNER
    var fallbackResult: NetworkResult? = placementRequestResult.winnerResult
    /**
     * When the request carried no auction data, a timestamp taken at construction stands in as the
     * winner info.
     */
    var winnerInfo: AuctionData = placementRequestResult.winnerAuctionData ?: AuctionData.Timestamped(System.currentTimeMillis())
    /**
     * Lets bindDisplayListeners run its body at most once, even when a display result and an
     * activity start race on the executor.
     */
    private val displayBindingStarted = AtomicBoolean(false)

    /**
     * Ordered by price; used only when a PRICE fail mode is reached in tryFallback.
     */
    private val fallbackModes = getInitialFallbackModes()
    /**
     * Ordered by the ad unit's configured fallback mode; this is the list walked when the request
     * winner fails.
     */
    private val failFallbackModes = getInitialFailFallbackModes()

    // The exchange goes first when its CPM is at least the waterfall's top price
    private fun getInitialFallbackModes(): List<FallbackMode> {
        // With no exchange fallback, or no CPM on it, the waterfall is the only mode tried.
        val ier = placementRequestResult.exchangeFallback
            ?: return listOf(WATERFALL)

        val cpm = ier.cpm
            ?: return listOf(WATERFALL)

        // Example: exchange CPM 2.5 against a waterfall top price of 2.0 gives 0.5, so EXCHANGE is
        // tried first; with no audit top result the CPM is compared with 0.0, so any non-negative
        // CPM puts the exchange first.
        val cpmDelta = cpm.toDouble() - (placementRequestResult.waterfallAuditResult?.topResult?.pricingValue ?: 0.0)

        return listOfNotNull(
            if (cpmDelta >= 0) {
                listOf(EXCHANGE, WATERFALL)
            } else {
                listOf(WATERFALL, EXCHANGE)
            }
        ).firstOrNull() ?: listOf(WATERFALL)
    }

    /**
     * Both waterfall modes try the waterfall and then the exchange, EXCHANGE reverses that order,
     * and PRICE defers to the price-ordered fallbackModes. CACHE and NONE yield an empty list,
     * which makes tryFallback report null at once.
     */
    private fun getInitialFailFallbackModes(): List<FallbackMode> {
        return when (getPlacementMode()) {
            FallbackMode.WATERFALL, FallbackMode.WATERFALL_AFTER_EXCHANGE -> listOf(
                FallbackMode.WATERFALL,
                FallbackMode.EXCHANGE
            )
            FallbackMode.EXCHANGE -> listOf(
                FallbackMode.EXCHANGE,
                FallbackMode.WATERFALL
            )
            FallbackMode.PRICE -> listOf(FallbackMode.PRICE)
            FallbackMode.CACHE -> emptyList()
            FallbackMode.NONE -> emptyList()
        }
    }

    /**
     * Throws IllegalStateException before willShowCallback runs if the result has no adapter.
     * Otherwise the callback runs before the adapter's show call, and this instance is passed into
     * it.
     */
    fun showNetworkAd(
        networkResult: NetworkResult,
        willShowCallback: () -> Unit
    ): AdDisplay {
        checkNotNull(networkResult.networkAdapter) {
            "PlacementShow - attempting to show an ad on a network that was not started successfully"
        }.let { networkAdapter ->
            willShowCallback()

            Logger.info("Winner - Network: ${networkAdapter.marketingName}")
            Logger.info("PlacementShow - calling network show on adapter: ${networkResult.networkAdapter.marketingName}")
            return networkResult.networkModel.let { networkModel ->
                networkAdapter.show(
                    networkModel.adType,
                    networkModel.instanceId,
                    this
                )
            }
        }
    }

    fun getAdType(): Constants.AdType = placementRequestResult.adType

    /**
     * Listener for the network display's first event. A success, or an error of type TIMEOUT, is
     * kept as an ongoing display and bound rather than sent to fallback.
     */
    private fun onDisplayResult(
        networkAdDisplay: AdDisplay,
        showSource: ShowSource,
        mediationRequest: MediationRequest,
        onWillShowAction: () -> Unit,
        onFallbackAttempt: (NetworkModel, AuctionData, ShowSource) -> Unit,
        onFailToShowRequestWinnerAction: (PlacementShow, DisplayResult) -> Unit,
        result: DisplayResult?,
        throwable: Throwable?
    ) {
        val errorType = result?.error?.errorType
        if (result?.isSuccess == true || errorType == DisplayResult.ErrorType.TIMEOUT) {
            bindDisplayListeners(networkAdDisplay)
            return
        }

        // Only a failed request winner falls back; a failure of a display that came from a
        // fallback ends here with no further attempt.
        if (showSource == REQUEST_WINNER) {
            // The failure callback needs a non-null failed result; when the future completed with
            // only a throwable it is skipped, but fallback is still tried.
            result
                ?.takeIf { !it.isSuccess }
                ?.let { onFailToShowRequestWinnerAction(this, it) }

            Logger.debug("PlacementShow - The placement request winner cannot be shown, trying to fallback...")
            // The handler is built from this instance, the will-show action and the failed network
            // display, and tryFallback calls it with the chosen fallback result or with null.
            tryFallback(
                fallbackModes = failFallbackModes,
                mediationRequest = mediationRequest,
                onFallbackAttempt = onFallbackAttempt,
                onFallbackAvailable = FallbackShowHandler(this, onWillShowAction, networkAdDisplay)
            )
        }
    }

    /**
     * Completion listener for the timed race in observeDisplay. Only a timeout exception acts
     * here; completion or cancellation of the race only logs.
     */
    private fun onDisplayTimeout(
        networkAdDisplay: AdDisplay,
        timeout: Int,
        isSuccess: Boolean?,
        throwable: Throwable?
    ) {
        if (throwable?.isTimeoutException() == true) {
            // Sends a timeout result into the network display's own stream; this is how
            // onDisplayResult, listening on that stream's first event, learns of the timeout.
            networkAdDisplay.displayEventStream.sendEvent(
                DisplayResult(timeout)
            )
        } else {
            Logger.debug("PlacementShow - Display timeout has been canceled")
        }
    }

    /**
     * A null or blank activity name counts as a failed start and leads to fallback for the request
     * winner. A named activity means the network's screen opened, so its display is bound.
     */
    private fun onActivityStarted(
        networkAdDisplay: AdDisplay,
        showSource: ShowSource,
        mediationRequest: MediationRequest,
        onWillShowAction: () -> Unit,
        onFallbackAttempt: (NetworkModel, AuctionData, ShowSource) -> Unit,
        activityName: String?,
        throwable: Throwable?
    ) {
        if (activityName.isNullOrBlank()) {
            if (showSource == REQUEST_WINNER) {
                Logger.debug("PlacementShow - The placement request winner cannot be shown, trying to fallback...")
                tryFallback(
                    fallbackModes = failFallbackModes,
                    mediationRequest = mediationRequest,
                    onFallbackAttempt = onFallbackAttempt,
                    onFallbackAvailable = FallbackShowHandler(this, onWillShowAction, networkAdDisplay)
                )
            }
        } else {
            bindDisplayListeners(networkAdDisplay)
            Logger.debug("PlacementShow - Activity [$activityName] has been detected, canceling display timeout...")
        }
    }

    /**
     * Attached to the aggregate adDisplay. A success stamps the time; a failure or null result
     * completes the close listener with false, so waiters on close are not left pending.
     */
    private fun onAdDisplayed(isSuccess: Boolean?, throwable: Throwable?) {
        if (isSuccess == true) {
            showSuccessTimestamp = System.currentTimeMillis()
        } else {
            adDisplay.closeListener.set(false)
        }
    }

    /**
     * Only the first network display passed here is relayed; later calls, including for a
     * different display, do nothing.
     */
    fun bindDisplayListeners(networkAdDisplay: AdDisplay) {
        if (displayBindingStarted.compareAndSet(false, true)) {
            // Copied before the bindings are made, so PlacementAdDisplay reports the network's
            // billable-impression support by the time events start flowing through.
            adDisplay.billableImpressionSupported = networkAdDisplay.supportsBillableImpressionCallback()

            // Each bindFutures and EventStream.bind call forwards the network display's outcome
            // into the matching aggregate listener or stream, on the executor.
            networkAdDisplay.adDisplayedListener
                .bindFutures(adDisplay.adDisplayedListener, executor)
            EventStream.bind(networkAdDisplay.displayEventStream, adDisplay.displayEventStream, executor)
            EventStream.bind(networkAdDisplay.clickEventStream, adDisplay.clickEventStream, executor)
            networkAdDisplay.closeListener
                .bindFutures(adDisplay.closeListener, executor)
            networkAdDisplay.rewardListener
                .bindFutures(adDisplay.rewardListener, executor)
            networkAdDisplay.reportAdMetadataListener
                .bindFutures(adDisplay.reportAdMetadataListener, executor)
            networkAdDisplay.billableImpressionListener
                .bindFutures(adDisplay.billableImpressionListener, executor)

            // Added after the bindings, so onAdDisplayed reacts to the relayed displayed outcome.
            adDisplay.adDisplayedListener
                .addListener(Listener(::onAdDisplayed), executor)
        }
    }

    /**
     * Banners are bound at once, with no timeout and no fallback. Other formats race the first
     * display event against the activity start, bounded by timeout in seconds: a value of 5 gives
     * the network five seconds before a timeout result is sent.
     */
    fun observeDisplay(
        networkAdDisplay: AdDisplay,
        timeout: Int,
        mediationRequest: MediationRequest,
        showSource: ShowSource,
        onWillShowAction: () -> Unit,
        onFailToShowRequestWinnerAction: (PlacementShow, DisplayResult) -> Unit,
        onFallbackAttempt: (NetworkModel, AuctionData, ShowSource) -> Unit
    ) {
        if (placementRequestResult.adType == Constants.AdType.BANNER) {
            bindDisplayListeners(networkAdDisplay)
        } else {
            networkAdDisplay.displayEventStream
                .firstEventFuture
                .let { displayFuture ->
                    networkAdDisplay.activityStarted.let { activityFuture ->
                        arrayOf(
                            displayFuture,
                            activityFuture
                        ).let { futures ->
                            anyOf(executor, *futures)
                        }.let { future ->
                            withTimeout(
                                future,
                                executor,
                                timeout.toLong(),
                                TimeUnit.SECONDS
                            )
                        }.addListener(
                            Listener { isSuccess, exception ->
                                onDisplayTimeout(
                                    networkAdDisplay,
                                    timeout,
                                    isSuccess,
                                    exception
                                )
                            },
                            executor
                        )
                        // Registered separately from the race, so the activity outcome is still
                        // seen after the race has completed through the display event.
                        activityFuture.addListener(
                            Listener { activityName, exception ->
                                onActivityStarted(
                                    networkAdDisplay,
                                    showSource,
                                    mediationRequest,
                                    onWillShowAction,
                                    onFallbackAttempt,
                                    activityName,
                                    exception
                                )
                            },
                            executor
                        )
                    }
                }

            // Handles whatever first event arrives, including a timeout result sent by
            // onDisplayTimeout.
            networkAdDisplay.displayEventStream
                .firstEventFuture
                .let { displayFuture ->
                    displayFuture.addListener(
                        Listener { result, throwable ->
                            onDisplayResult(
                                networkAdDisplay,
                                showSource,
                                mediationRequest,
                                onWillShowAction,
                                onFallbackAttempt,
                                onFailToShowRequestWinnerAction,
                                result,
                                throwable
                            )
                        },
                        executor
                    )
                }

            // Stamps success straight from the network display, before any binding has made the
            // aggregate listener see it.
            networkAdDisplay.adDisplayedListener.addListener(
                Listener { isShown: Boolean?, _: Throwable? ->
                    if (isShown == true) {
                        showSuccessTimestamp = System.currentTimeMillis()
                    }
                },
                executor
            )
        }
    }

    /**
     * Looks only at the head of fallbackModes. A mode that is disabled or cannot produce a fill
     * recurses on the rest of the list, and an empty list reports null. Banners never count as
     * enabled, so for them every mode is skipped until null is reported.
     */
    fun tryFallback(
        fallbackModes: List<FallbackMode>,
        mediationRequest: MediationRequest,
        onFallbackAttempt: (NetworkModel, AuctionData, ShowSource) -> Unit,
        onFallbackAvailable: (NetworkResult?) -> Unit
    ) {
        fallbackModes.firstOrNull()?.let { currentFallbackMode ->
            val isEnabled = placementRequestResult.adType != Constants.AdType.BANNER && when (currentFallbackMode) {
                // The waterfall is usable only when the placement allows falling back to mediation
                // and the audited fill's fetch succeeded.
                WATERFALL, FallbackMode.WATERFALL_AFTER_EXCHANGE -> {
                    placementRequestResult
                        .placement
                        .canFallbackToMediation()
                            && placementRequestResult
                        .waterfallAuditResult
                        ?.fillResult
                        ?.fetchResult
                        ?.isSuccess == true
                }
                // The exchange is usable only when the placement allows it and the fallback
                // reports itself available.
                EXCHANGE -> {
                    placementRequestResult
                        .placement
                        .canFallbackToExchange()
                            && placementRequestResult
                        .exchangeFallback?.isAvailable == true
                }
                NONE -> false
                // PRICE needs no check because it only hands over to the price-ordered list.
                PRICE -> true
                CACHE -> false
            }

            if (isEnabled) {
                Logger.debug(
                    "PlacementShow - " +
                            "Fallback on show is possible, " +
                            "proceeding with fallback mode $currentFallbackMode..."
                )
                when (currentFallbackMode) {
                    EXCHANGE -> {
                        // The fill is loaded asynchronously, so onFallbackAvailable for the
                        // exchange is called later from the executor, not from within this call.
                        placementRequestResult.exchangeFallback?.let { exchangeFallback ->
                            executor.execute {
                                checkExchangeFallback(
                                    exchangeFallback,
                                    mediationRequest,
                                    onFallbackAttempt,
                                    onFallbackAvailable,
                                    fallbackModes
                                )
                            }
                        } ?: tryFallback(
                            fallbackModes.drop(1),
                            mediationRequest,
                            onFallbackAttempt,
                            onFallbackAvailable
                        )
                    }
                    WATERFALL, FallbackMode.WATERFALL_AFTER_EXCHANGE -> {
                        Logger.debug("PlacementShow - Checking waterfall fallback")
                        val requestWinner = placementRequestResult.requestWinner
                        // A waterfall fill can only replace a winner that came from the exchange;
                        // for any other winner the next mode is tried instead.
                        if (requestWinner !is AdRequestInfo.Winner.Exchange) {
                            Logger.debug("PlacementShow - Can't use a waterfall fallback when the request winner was ${requestWinner.label}")
                            tryFallback(fallbackModes.drop(1), mediationRequest, onFallbackAttempt, onFallbackAvailable)
                        } else {
                            // State is updated before the callbacks so that both see
                            // WATERFALL_FALLBACK and the new result. The auction data is a fresh
                            // timestamp because a waterfall fill has no exchange extras.
                            placementRequestResult.waterfallAuditResult?.fillResult?.let {
                                showSource = WATERFALL_FALLBACK
                                val auctionData = AuctionData.Timestamped(System.currentTimeMillis())
                                fallbackResult = it
                                winnerInfo = auctionData
                                Logger.debug("PlacementShow - Waterfall fallback is available, proceeding...")
                                onFallbackAttempt(it.networkModel, auctionData, showSource)
                                onFallbackAvailable(it)
                            } ?: run {
                                tryFallback(
                                    fallbackModes.drop(1),
                                    mediationRequest,
                                    onFallbackAttempt,
                                    onFallbackAvailable
                                )
                            }
                        }
                    }
                    PRICE -> {
                        Logger.debug("PlacementShow - Comparing pricing for fallbacks")
                        // Restarts with the instance's price-ordered list. That list holds only
                        // EXCHANGE and WATERFALL, so PRICE cannot be reached again and the
                        // recursion ends.
                        tryFallback(this.fallbackModes, mediationRequest, onFallbackAttempt, onFallbackAvailable)
                    }
                    CACHE, NONE -> onFallbackAvailable(null)
                }

            } else {
                Logger.debug(
                    "PlacementShow - Fallback on show is disabled for " +
                            "$currentFallbackMode, proceeding with the next mode..."
                )
                // Example: with fail modes [WATERFALL, EXCHANGE] and a waterfall fetch that
                // failed, this retries with [EXCHANGE].
                tryFallback(fallbackModes.drop(1), mediationRequest, onFallbackAttempt, onFallbackAvailable)
            }
        } ?: run {
            Logger.debug("PlacementShow - Fallback on show is not available, not proceeding")
            onFallbackAvailable(null)
        }
    }

    /**
     * Runs on the executor. A null fill or a failed fetch falls through to the rest of the list
     * this call was given, which still has EXCHANGE at its head.
     */
    private fun checkExchangeFallback(
        exchangeFallback: ExchangeFallback,
        mediationRequest: MediationRequest,
        onFallbackAttempt: (NetworkModel, AuctionData, ShowSource) -> Unit,
        onFallbackAvailable: (NetworkResult?) -> Unit,
        fallbackModes: List<FallbackMode>
    ) {
        Logger.debug("PlacementShow - Checking exchange fallback")

        exchangeFallback.loadFill(
            placementRequestResult.request,
            ExchangeFallbackListener(
                placementShow = this,
                onFallbackAttempt = onFallbackAttempt
            )
        )?.let { fallbackFill ->
            val fetchResult = fallbackFill.fetchResult

            if (fetchResult.isSuccess) {
                showSource = EXCHANGE_FALLBACK
                // The exchange response extras become the winner info when present; otherwise a
                // fresh timestamp is used.
                winnerInfo = exchangeFallback.response?.extras
                    ?: AuctionData.Timestamped(System.currentTimeMillis())
                fallbackResult = fallbackFill
                Logger.debug("PlacementShow - Exchange fallback is available, proceeding...")
                onFallbackAvailable(fallbackFill)
            } else {
                tryFallback(fallbackModes.drop(1), mediationRequest, onFallbackAttempt, onFallbackAvailable)
            }
        } ?: tryFallback(fallbackModes.drop(1), mediationRequest, onFallbackAttempt, onFallbackAvailable)
    }

    /**
     * Passed to loadFill as a function of the loaded TimeWindow. It reports the attempt with a
     * model built for the marketplace network from this placement's ad type, index and name. The
     * price comes from the fill's extras, or 0.0 when they are absent.
     */
    private class ExchangeFallbackListener(
        private val placementShow: PlacementShow,
        private val onFallbackAttempt: (NetworkModel, AuctionData, ShowSource) -> Unit
    ) : (TimeWindow) -> Unit {
        override fun invoke(fallbackFill: TimeWindow) {
            Logger.debug("PlacementShow - Loading the exchange fallback fill")
            val auctionID = fallbackFill.extras ?: AuctionData.Timestamped(System.currentTimeMillis())

            val fallbackNetworkModel = NetworkModel(
                Network.FYBERMARKETPLACE.canonicalName,
                -1,
                placementShow.placementRequestResult.adType,
                3,
                placementShow.placementRequestResult.placementIndex,
                placementShow.placementRequestResult.placement.name,
                emptyList(),
                emptyMap(),
                0.0,
                fallbackFill.extras?.price ?: 0.0,
                0.0,
                0.0,
                DefaultValues.DEFAULT,
                0
            )

            onFallbackAttempt(
                fallbackNetworkModel,
                auctionID,
                EXCHANGE_FALLBACK
            )
        }

    }

    /**
     * The label appears in log text, for example when a non-exchange winner blocks the waterfall
     * fallback.
     */
    enum class ShowSource(val label: String) {
        REQUEST_WINNER("request winner"),
        EXCHANGE_FALLBACK("exchange"),
        WATERFALL_FALLBACK("waterfall")
    }

    /**
     * Its billable-impression support is whatever bindDisplayListeners copied from the bound
     * network display, and false before any binding.
     */
    class PlacementAdDisplay : AdDisplay(AdDisplay.newBuilder()) {
        var billableImpressionSupported: Boolean = false
        override fun supportsBillableImpressionCallback() = billableImpressionSupported
    }

    /**
     * Read during construction to build failFallbackModes, so it depends only on the constructor's
     * request result.
     */
    fun getPlacementMode() = placementRequestResult.adUnit.fallbackMode

    /**
     * Gives the request winner's model until a fallback replaces fallbackResult, and null if
     * neither exists.
     */
    fun getNetworkModel() = fallbackResult?.networkModel

    fun getPlacementIndex() = placementRequestResult.placementIndex

}
