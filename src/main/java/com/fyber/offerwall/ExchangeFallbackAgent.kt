/*
 * Runs one fallback exchange auction for a placement and, if it fills, loads the auction response
 * into a NetworkResult. Every state assignment goes through StateProperty, which keeps only
 * transitions listed in the old state's allowedNext and tells each StateListener about them. The
 * intended order is: requestAuction from INITIALIZED, which moves to REQUESTING; then FILL or
 * NO_FILL when the auction future completes; then load, which proceeds only from FILL and goes
 * through LOADING to LOADED or NOT_LOADED. An expiration timer on a filled response can set
 * EXPIRED at any point. auctionFuture is the shared auction outcome that getExchangeResponse,
 * isFilled-driven loading and getPrice all read.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.getOrDefault
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.user.UserInfo
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.offerwall.StateMachine.State
import com.fyber.offerwall.StateMachine.StateListener
import ad.mediation.AdUnit
import ad.mediation.TimeWindow
import ad.mediation.ExchangeAuctionResponse
import ad.mediation.PrefixedLogger
import core.PrivacyStore
import ad.mediation.ScreenUtils
import java.util.concurrent.ScheduledExecutorService
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ExchangeFallbackAgent(
    private val placement: Placement,
    private val adUnit: AdUnit,
    private val mediationConfig: MediationConfig,
    private val originalMediationRequest: MediationRequest,
    private val clockHelper: Utils.ClockHelper,
    private val analyticsReporter: MediationEventReporter,
    private val adapterPool: AdapterPool,
    private val executorService: ScheduledExecutorService,
    private val idUtils: IdUtils,
    private val trackingIDsUtils: TrackingIDsUtils,
    private val privacyStore: PrivacyStore,
    private val screenUtils: ScreenUtils,
    private val userSessionTracker: UserSessionTracker,
    private val fetchResultFactory: FetchResult.Factory,
    private val expirationManager: ExpirationTimerRegistry
) : StateMachine {

    /**
     * StateProperty iterates over a copy of this list, so a listener may add or remove listeners
     * inside onStateChanged.
     */
    private val listeners: MutableList<StateListener> = mutableListOf()
    /**
     * Starts at INITIALIZED. An assignment outside oldValue.allowedNext is dropped silently,
     * leaving the state unchanged.
     */
    override var state: State by StateProperty(this)

    /**
     * A new request built from the original is used for the auction. The original itself only goes
     * into the WaterfallAuditResult.
     */
    private val request = MediationRequest(originalMediationRequest)

    /**
     * AuctionRequester completes this future. Both getExchangeResponse and getPrice read it
     * through getOrDefault(null).
     */
    private val auctionFuture = SettableFuture.create<TimeWindow?>()

    override fun getExchangeResponse(): ExchangeAuctionResponse? = with(auctionFuture) {
        return@with getOrDefault(null) as? ExchangeAuctionResponse
    }

    /**
     * Only an ExchangeAuctionResponse counts as a fill. Any other value, including null on
     * failure, gives NO_FILL, and the error argument is not read.
     */
    private fun onAuctionResult(auctionResponse: TimeWindow?, error: Throwable?) {
        if (auctionResponse is ExchangeAuctionResponse) {
            // The listener is attached only when a timer is returned for the auction data. Its
            // expiry later moves the agent to EXPIRED.
            expirationManager.getOrCreateTimer(auctionResponse.auctionData)?.addListener(
                ExpirationListener(this)
            )

            state = State.FILL
        } else {
            Logger.debug("This was not a DTX response, something is \uD83D\uDC21")
            state = State.NO_FILL
        }
    }

    override fun requestAuction() {
        // Any call after the first finds a state other than INITIALIZED and does nothing, so at
        // most one auction is requested.
        if (state != State.INITIALIZED) {
            return
        }

        val loggerWithAuctionAgent = PrefixedLogger(
            loggerDescriptor = "FallbackAuctionAgent",
            objectLogger = this,
            formatLog = { "${placement.adType} - ${placement.name} - $it" }
        )


        val auctionRequester = AuctionRequester(
            request,
            emptyList(),
            placement,
            adUnit,
            mediationConfig.exchangeData,
            adapterPool,
            executorService,
            clockHelper,
            idUtils,
            analyticsReporter,
            fallback = true,
            testMode = false,
            logger = loggerWithAuctionAgent,
            auctionResult = auctionFuture
        )


        Logger.debug(
            "ExchangeFallback - FallbackAuctionAgent ($auctionRequester) created  " +
                    "for placement - ${placement.name}(id: ${placement.id})"
        )

        // Listeners see REQUESTING before the auction is sent, so the fill result cannot arrive
        // ahead of this transition.
        state = State.REQUESTING


        val currentTimeMillis = clockHelper.currentTimeMillis
        val waterfallAuditResult = WaterfallAuditResult(
            placement, adUnit, originalMediationRequest, currentTimeMillis
        )
        // Timeout and marketplace switch come from the ad unit settings, with defaults of 5 and
        // false when unset.
        val auctionResultFuture = auctionRequester.requestAuction(
            adUnit.auctionRequestData,
            adUnit.settings.get("auction_request_timeout", 5),
            waterfallAuditResult,
            adUnit.settings.get("disable_marketplace", false),
            userSessionTracker,
            trackingIDsUtils,
            privacyStore,
            UserInfo.isChild()
        )
        // onAuctionResult runs on executorService, so FILL or NO_FILL is set off the caller's
        // thread.
        auctionResultFuture.addListener(::onAuctionResult, executorService)



    }

    override val isFilled: Boolean
        get() = state == State.FILL

    /**
     * The future is set in every branch, so load's blocking get always returns. It carries the
     * result only when the fetch succeeded and null otherwise.
     */
    private fun onFallbackLoaded(
        future: SettableFuture<NetworkResult?>,
        result: NetworkResult?,
        error: Throwable?,
    ) {
        if (result != null) {
            if (result.fetchResult.isSuccess) {
                state = State.LOADED
                future.set(result)
            } else {
                state = State.NOT_LOADED

                Logger.debug("ExchangeFallback - Exchange Fallback fill loaded successfully but no fill - ${result.fetchResult.fetchFailure?.message}")
                future.set(null)
            }


        } else {
            Logger.debug("ExchangeFallback - Exchange Fallback fill load error - ${error?.message}")
            state = State.NOT_LOADED
            future.set(null)
        }
    }

    /**
     * Returns null when there is no fill, when there is no exchange response, or when anything
     * inside throws, including actionBeforeLoad. Otherwise it blocks on the load future until
     * onFallbackLoaded completes it.
     */
    override fun load(
        loaderMediationRequest: MediationRequest,
        actionBeforeLoad: (TimeWindow) -> Unit
    ): NetworkResult? {

        //If the TimeWindow isn't filled, ignore this whole function
        if (!isFilled) return null

        Logger.debug("ExchangeFallback - There's an exchange fallback fill, let's load it...")
        return runCatching {

            //Call some action before load
            getExchangeResponse()?.run {
                actionBeforeLoad.invoke(this)
                loadFallback(loaderMediationRequest, this).get()
            }

        }.getOrElse {
            Logger.debug("ExchangeFallback - Failed to load the exchange fallback markup")
            null
        }
    }

    private fun loadFallback(
        request: MediationRequest,
        exchangeAuctionResponse: ExchangeAuctionResponse
    ): SettableFuture<NetworkResult?> {

        val returnedResult = SettableFuture.create<NetworkResult?>()

        // LOADING is set before processing starts, so a LOADED or NOT_LOADED transition from
        // onFallbackLoaded follows from it.
        state = State.LOADING

        AuctionResponseProcessor(
            placement = placement,
            adUnit = adUnit,
            mediationRequest = request,
            adapterPool = adapterPool,
            screenUtils = screenUtils,
            fetchResultFactory = fetchResultFactory,
            analyticsReporter = analyticsReporter,
            clockHelper = clockHelper,
            executorService = executorService,
            fallbackEnabled = true,
            logger = PrefixedLogger(
                loggerDescriptor = "AuctionAgent Fallback",
                objectLogger = this,
                formatLog = { "${placement.adType} - ${placement.name} - $it" }
            )
        ).processExchangeResponse(exchangeAuctionResponse).apply {
            addListener(
                { result: NetworkResult?, error: Throwable? ->
                    onFallbackLoaded(
                        returnedResult,
                        result,
                        error
                    )
                }, executorService
            )
        }

        // A separate future is returned so that callers get null instead of an exception for load
        // errors or no-fill results.
        return returnedResult

    }

    /**
     * Gives null when no auction result is available and 0.0 when the result has no extras or
     * price. For example, a response whose extras is null yields 0.0.
     */
    override fun getPrice(): Double? =
        auctionFuture.getOrDefault(null)?.let { it.extras?.price ?: 0.0 }

    override fun addListener(listener: StateListener) {
        listeners += listener
    }

    override fun removeListener(listener: StateListener) {
        listeners -= listener
    }

    private class StateProperty(
        private val agent: ExchangeFallbackAgent
    ) : ObservableProperty<State>(State.INITIALIZED) {
        /**
         * ObservableProperty calls this before storing the value. Listeners therefore run while
         * agent.state still holds oldValue, and a rejected transition notifies nobody.
         */
        override fun beforeChange(property: KProperty<*>, oldValue: State, newValue: State): Boolean {
            val allowed = newValue in oldValue.allowedNext
            if (allowed) {
                Logger.debug("FallbackAuction [$oldValue] to [$newValue]")
                agent.listeners.toList().forEach { listener ->
                    listener.onStateChanged(oldValue, newValue)
                }
            }
            return allowed
        }
    }

    private class ExpirationListener(
        private val agent: ExchangeFallbackAgent
    ) : ExpirableObjectWrapper.ExpirationListener {
        override fun onExpired() {
            agent.state = State.EXPIRED
        }

        /**
         * Cancellation of the expiration timer leaves the state as it is.
         */
        override fun onCanceled() {
        }
    }
}
