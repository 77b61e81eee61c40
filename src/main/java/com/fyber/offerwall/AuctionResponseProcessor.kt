/*
 * Turns a won auction response into an ad load and a NetworkResult. Programmatic responses need a
 * ProgrammaticNetworkAdapter and a network model whose name matches it; exchange responses get a
 * Marketplace model built from the bid. Both paths call startNetworkRequest, which starts the
 * adapter fetch, puts a load timeout on a forwarded copy of the fetch future, reports the load
 * request and attaches FetchCompletionListener. That listener reports the outcome, posts load
 * status events and sets auctionResultFuture, the one future that both process methods return.
 * After a timeout, handleInstanceFetch keeps watching the adapter's own future, so
 * handleFetchResult can still report a late result.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureForwardingListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.isTimeout
import com.fyber.fairbid.common.concurrency.withTimeout
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import ad.mediation.AdUnit
import ad.mediation.ExchangeAuctionResponse
import ad.mediation.FetchTimestamp
import ad.mediation.PrefixedLogger
import ad.mediation.ProgrammaticAuctionResponse
import ad.mediation.ScreenUtils

/**
 * Holds the context of one mediation request. Placement, adUnit and mediationRequest go into every
 * analytics call, and executorService runs every listener and the load timeout.
 */
@Suppress("TooManyFunctions")
class AuctionResponseProcessor(
    val placement: Placement,
    val adUnit: AdUnit,
    val mediationRequest: MediationRequest,
    val adapterPool: AdapterPool,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    analyticsReporter: MediationEventReporter,
    val clockHelper: Utils.ClockHelper,
    val executorService: ScheduledExecutorService,
    val fallbackEnabled: Boolean,
    val logger: PrefixedLogger,
) {

    /**
     * A plain property, so FetchCompletionListener can reach the reporter through its processor
     * reference; that class is nested, not inner.
     */
    val analyticsReporter: MediationEventReporter = analyticsReporter

    /**
     * Holds the final outcome. It gets an exception when no adapter or model is found. Otherwise
     * FetchCompletionListener sets it to a NetworkResult, and failed or timed-out fetches are set
     * as failed FetchResults, not as exceptions.
     */
    val auctionResultFuture: SettableFuture<NetworkResult> = SettableFuture.create<NetworkResult>()

    /**
     * Process the programmatic auction response and establish the network, which is sent back. Also sets the
     * auction result future.
     *
     * @param auctionResponse The programmatic auction response holding the PMN Ad and the networks it may be
     * matched to.
     */
    fun processProgrammaticResponse(auctionResponse: ProgrammaticAuctionResponse): SettableFuture<NetworkResult> {

        val pmnAd = auctionResponse.pmnAd
        val auctionData = auctionResponse.auctionData

        logger.debug("processProgrammaticResponse called for : [$pmnAd]")

        // The PMN id is the network name used to look up the adapter.
        val networkName = pmnAd.pmnId
        // The lookup holds the adapterPool monitor, the same lock processExchangeResponse takes
        // for its lookup.
        val adapter = synchronized(adapterPool) {
            adapterPool.getAdapter(networkName, true)
        }
        // Only a ProgrammaticNetworkAdapter goes on. A null result or any other adapter type falls
        // to the else branch and fails the future at once.
        when (adapter) {
            is ProgrammaticNetworkAdapter -> {

                // Get the relevant Network Model for analytics
                val parsedNetworkAnalytics = auctionResponse.networkModels
                // The first model whose name equals the adapter's canonicalName is used. If none
                // matches, the run block below fails the future.
                val networkConfig = parsedNetworkAnalytics
                    .find { it.name == adapter.canonicalName }

                networkConfig?.let { pmnNetworkModel ->

                    analyticsReporter.reportAuctionPmnResponseSuccess(
                        pmnNetworkModel, placement,
                        adUnit, mediationRequest, auctionData
                    )

                    // The options carry the PMN ad. startNetworkRequest uses the presence of that
                    // ad to treat this as a PMN load rather than an exchange load.
                    val fetchOptions = FetchOptions.builder(
                        pmnNetworkModel.name,
                        placement.adType,
                        screenUtils
                    )
                        .setNetworkInstanceId(pmnNetworkModel.instanceId)
                        .setMuted(true)
                        .setPMNAd(pmnAd)
                        .setPlacement(placement)
                        .setBannerOptions(mediationRequest.internalBannerOptions)
                        .build()

                    logger.debug("processExchangeAdResponseProgrammatic success for network: $networkName [${placement.adType}]")

                    // The demand source is the adapter's marketing name plus " bidder". The
                    // model's load timeout is later applied in seconds by withLoadTimeout.
                    startNetworkRequest(
                        adapter,
                        pmnNetworkModel,
                        fetchOptions,
                        auctionData,
                        "${adapter.marketingName} bidder",
                        pmnNetworkModel.getLoadTimeout()
                    )
                } ?: run {
                    // The failure is reported before the future is failed, so analytics record it
                    // even if a listener on the future throws.
                    analyticsReporter.reportAuctionPmnResponseFailure(
                        placement, adUnit,
                        mediationRequest, auctionData,
                        "The waterfall doesn't contain this network as a programmatic one"
                    )
                    logger.debug("There was an issue retrieving the proper network configuration from the waterfall")
                    auctionResultFuture.setException(AuctionErrors.WaterfallMissingException())
                }
            }
            else -> {
                analyticsReporter.reportAuctionPmnResponseFailure(
                    placement, adUnit, mediationRequest, auctionData,
                    "The programmatic adapter could not be found"
                )
                logger.debug("processExchangeAdResponseProgrammatic cannot find PMN adapter for $networkName")
                // In both failure branches the future is already complete when it is returned, so
                // callers must handle an immediate exception.
                auctionResultFuture.setException(AuctionErrors.ProgrammaticAdapterMissingException(networkName))
            }
        }

        return auctionResultFuture
    }

    /**
     * Process an exchange ad response by fetching the bid through the Marketplace adapter.
     *
     * @param auctionResponse The exchange auction response holding the bid and its auction data.
     */
    fun processExchangeResponse(auctionResponse: ExchangeAuctionResponse): SettableFuture<NetworkResult> {

        val auctionData = auctionResponse.auctionData
        val bid = auctionResponse.bid

        // This Marketplace model is built here from the placement, the ad unit and the bid price,
        // not found in any waterfall. Its instance id is what the fetch options below carry.
        val marketplaceNetworkModel = NetworkModel(
            Network.FYBERMARKETPLACE.canonicalName,
            -1,
            placement.adType,
            3,
            adUnit.id,
            placement.name,
            emptyList(),
            emptyMap(),
            0.0,
            bid.price,
            0.0,
            0.0,
            DefaultValues.DEFAULT,
            0
        )

        // Any non-null adapter is used here, unlike the programmatic path, which also requires a
        // specific adapter type.
        val bannerAdapter = synchronized(adapterPool) {
            adapterPool.getAdapter(marketplaceNetworkModel.name, true)
        }
        when (bannerAdapter) {
            null -> {
                analyticsReporter.reportAuctionFmpResponseFailure(
                    placement, adUnit, mediationRequest,
                    auctionData, "The Marketplace adapter could not be found", fallbackEnabled
                )
                auctionResultFuture.setException(
                    AuctionErrors.MarketplaceAdapterMissingException()
                )
            }
            else -> {
                analyticsReporter.reportAuctionFmpResponseSuccess(
                    placement, adUnit, mediationRequest,
                    auctionData, fallbackEnabled
                )

                // These options carry the bid instead of a PMN ad, so startNetworkRequest treats
                // the load as an exchange load: it reports with the Fmp methods, and
                // fallbackEnabled goes with each report.
                val fetchOptions = FetchOptions.builder(
                    marketplaceNetworkModel.name,
                    placement.adType,
                    screenUtils
                )
                    .setNetworkInstanceId(marketplaceNetworkModel.instanceId)
                    .setMuted(true)
                    .setBid(bid)
                    .setPlacement(placement)
                    .setBannerOptions(mediationRequest.internalBannerOptions)
                    .build()

                logger.debug("processExchangeResponse [${placement.adType}]")

                // The demand source comes from the auction data, and the timeout comes from the ad
                // unit's settings, not from the model.
                startNetworkRequest(
                    bannerAdapter,
                    marketplaceNetworkModel,
                    fetchOptions,
                    auctionData,
                    auctionData.demandSource(),
                    getExchangeLoadTimeoutSeconds(adUnit)
                )
            }
        }
        return auctionResultFuture
    }

    /**
     * Reads "exchange_load_timeout" from the ad unit settings, with a default of 10, in seconds.
     * Casting to Number accepts any numeric type, and toInt truncates: a setting of 7.9 gives 7.
     */
    private fun getExchangeLoadTimeoutSeconds(adUnit: AdUnit): Int =
        (adUnit.settings.get("exchange_load_timeout", 10) as Number).toInt()

    /**
     * Starts fetching the Ad
     *
     * @param adapter The Network Adapter to begin fetch with
     * @param fetchOptions The options to fetch the Ad
     * @param auctionData The Auction Data for analytics
     * @param impressionDataSuffix The demand source reported with the network result
     */
    fun startNetworkRequest(
        adapter: NetworkAdapter,
        model: NetworkModel,
        fetchOptions: FetchOptions,
        auctionData: AuctionData,
        impressionDataSuffix: String,
        loadTimeout: Int
    ) {

        // Starts one load. It posts LOADING, starts the fetch, wraps it with the timeout, reports
        // the load request and then hangs the completion listener on the wrapped future.
        logger.debug("startNetworkRequest calling adapter start: ${adapter.canonicalName}[${fetchOptions.adType}] fo = $fetchOptions")
        postLoadStatus(
            LoadStatusEvent(
                status = LoadStatusEvent.LoadStatus.LOADING,
                networkName = model.name,
                instanceId = fetchOptions.networkInstanceId
            )
        )
        // The start time is taken before adapter.fetch, so every fetchTime reported later includes
        // the time spent inside the fetch call.
        val requestStartTime = clockHelper.getCurrentTimeMillis()

        // The only thing that tells a programmatic load from an exchange load is whether a PMN ad
        // is set in the options.
        val isPmn = fetchOptions.pmnAd != null

        // The returned FetchTimestamp exposes the adapter's resultFuture, which withLoadTimeout
        // and handleInstanceFetch both listen to.
        val fetchTimestamp = adapter.fetch(fetchOptions)

        // Both branches differ only in the isPmn flag passed on.
        val future: SettableFuture<FetchResult> = when (isPmn) {
            true -> withLoadTimeout(
                instanceFetch = fetchTimestamp,
                timeout = loadTimeout,
                isPmn = true,
                network = model,
                auctionData = auctionData,
                requestStartTime = requestStartTime
            )
            false -> withLoadTimeout(
                instanceFetch = fetchTimestamp,
                timeout = loadTimeout,
                isPmn = false,
                network = model,
                auctionData = auctionData,
                requestStartTime = requestStartTime
            )
        }

        // The load request is reported after the timeout is armed. Programmatic reports include
        // the network model; exchange reports include fallbackEnabled instead.
        if (isPmn) {
            analyticsReporter.reportPmnLoadRequest(
                model,
                placement, adUnit, mediationRequest, auctionData
            )
        } else {
            analyticsReporter.reportFmpLoadRequest(
                placement,
                adUnit, mediationRequest, auctionData, fallbackEnabled
            )
        }

        // The listener runs on executorService once the timeout-wrapped future finishes, whether
        // with a result, a timeout error or another error.
        future.addListener(
            FetchCompletionListener(
                isPmn,
                loadTimeout,
                this,
                fetchOptions,
                model,
                adapter,
                auctionData,
                impressionDataSuffix,
                requestStartTime
            ),
            executorService
        )
    }

    /**
     * Post the current state of the Ad load, to be listened for. Such as loading, load success or load failure.
     *
     * @param loadStatusEvent The load status event to notify of the state change.
     */
    fun postLoadStatus(loadStatusEvent: LoadStatusEvent) {
        // 19 is the event bus message for PMN load status updates
        if (EventBus.hasReceivers(19)) {
            // The message is built and sent only when something listens for it. It goes through
            // the main-thread handler, so receivers get it asynchronously.
            val messageHandler = EventBus.eventBusMainThread
            val msg =
                messageHandler.obtainMessage(19)
            msg.obj = loadStatusEvent
            messageHandler.sendMessage(msg)
        }
    }

    /**
     * Turns the end of one timed load into analytics, load status events and the value of
     * auctionResultFuture. It is nested, not inner, so it takes the processor and the request data
     * through its constructor.
     */
    class FetchCompletionListener(
        private val isPmn: Boolean,
        private val loadTimeout: Int,
        private val auctionResponseProcessor: AuctionResponseProcessor,
        private val fetchOptions: FetchOptions,
        private val network: NetworkModel,
        private val adapter: NetworkAdapter,
        private val auctionData: AuctionData,
        private val impressionDataSuffix: String,
        private val requestStartTime: Long
    ) : SettableFuture.Listener<FetchResult> {

        /**
         * The future passes either a result or an error. A result always wins over an error in the
         * analytics branches below.
         */
        override fun onComplete(fetchResult: FetchResult?, error: Throwable?) {

            // Ignore analytics for cancellations
            if (fetchResult?.fetchFailure?.errorType == RequestFailure.CANCELED) {
                // A canceled fetch returns here before anything else. No analytics are sent, no
                // status is posted, and auctionResultFuture is not set by this listener.
                return
            }

            // Measured in milliseconds from before the fetch. For example, a start at 1000 and a
            // completion at 3500 give a fetchTime of 2500.
            val fetchTime = auctionResponseProcessor.clockHelper.getCurrentTimeMillis() - requestStartTime

            val placement = auctionResponseProcessor.placement
            val adUnit = auctionResponseProcessor.adUnit
            val mediationRequest = auctionResponseProcessor.mediationRequest

            // Fetch complete track results
            if (isPmn) {
                // If both the result and the error are null, neither branch fires and no load
                // outcome is reported; the future is still set further down.
                when {
                    fetchResult != null -> when (fetchResult.isSuccess) {
                        true -> auctionResponseProcessor.analyticsReporter.reportPmnLoadSuccess(
                            network, placement, adUnit, mediationRequest,
                            auctionData, fetchTime
                        )
                        false -> auctionResponseProcessor.analyticsReporter.reportPmnLoadError(
                            network, placement,
                            adUnit, mediationRequest, auctionData,
                            "The fetch was unsuccessful", fetchTime
                        )
                    }
                    error != null -> when {
                        // Timeouts get their own report, which includes the configured loadTimeout
                        // in seconds. Any other error is reported as a load error with its
                        // message.
                        error.isTimeout() -> auctionResponseProcessor.analyticsReporter.reportPmnLoadTimeout(
                            network, placement, adUnit, mediationRequest,
                            auctionData, fetchTime, loadTimeout
                        )
                        else -> auctionResponseProcessor.analyticsReporter.reportPmnLoadError(
                            network, placement, adUnit, mediationRequest,
                            auctionData, "The following error arose when fetching the network: ${error.message}", fetchTime
                        )
                    }
                }
            } else {
                when {
                    fetchResult != null -> when (fetchResult.isSuccess) {
                        true -> auctionResponseProcessor.analyticsReporter.reportFmpLoadSuccess(
                            placement, adUnit, mediationRequest,
                            auctionData, fetchTime, auctionResponseProcessor.fallbackEnabled
                        )
                        false -> auctionResponseProcessor.analyticsReporter.reportFmpLoadError(
                            placement, adUnit,
                            mediationRequest, auctionData,
                            "The fetch was unsuccessful", fetchTime, auctionResponseProcessor.fallbackEnabled
                        )
                    }
                    // The same classification as the programmatic branch, but it uses the Fmp
                    // reporter methods and passes fallbackEnabled.
                    error != null -> when {
                        error.isTimeout() -> auctionResponseProcessor.analyticsReporter.reportFmpLoadTimeout(
                            placement, adUnit, mediationRequest, auctionData,
                            fetchTime, loadTimeout, auctionResponseProcessor.fallbackEnabled
                        )
                        else -> auctionResponseProcessor.analyticsReporter.reportFmpLoadError(
                            placement, adUnit, mediationRequest, auctionData,
                            "The following error arose when fetching the network: ${error.message}",
                            fetchTime, auctionResponseProcessor.fallbackEnabled
                        )
                    }
                }
            }

            // A result gives LOAD_SUCCESS or LOAD_FAILURE. Errors are posted separately below as
            // LOAD_TIMEOUT or UNKNOWN_ERROR.
            if (fetchResult != null) {
                when {
                    fetchResult.isSuccess -> {
                        val loadStatusEvent = LoadStatusEvent(
                            status = LoadStatusEvent.LoadStatus.LOAD_SUCCESS,
                            networkName = network.name,
                            instanceId = fetchOptions.networkInstanceId
                        )
                        auctionResponseProcessor.postLoadStatus(loadStatusEvent)
                        auctionResponseProcessor.logger.debug("Fetch succeeded for network: " + network.name)
                    }
                    else -> {
                        val loadStatusEvent = LoadStatusEvent(
                            status = LoadStatusEvent.LoadStatus.LOAD_FAILURE,
                            networkName = network.name,
                            instanceId = fetchOptions.networkInstanceId
                        )
                        auctionResponseProcessor.postLoadStatus(loadStatusEvent)
                        auctionResponseProcessor.logger.debug("Fetch failed for network: " + network.name)
                    }
                }
            }

            // When an error is present, it replaces any result with a failed FetchResult, so
            // auctionResultFuture is set with a value, not an exception.
            var result = fetchResult
            if (error != null) {
                auctionResponseProcessor
                    .logger
                    .debugFormatted(
                        "There was an error while fetching \"%s\" with fo=%s. Error - %s",
                        network.name,
                        fetchOptions,
                        error.message
                    )
                result = when {
                    // A timeout becomes a TIMEOUT failure. The adapter's own future may still
                    // finish later, and handleFetchResult reports that.
                    error.isTimeout() -> {
                        val loadStatusEvent = LoadStatusEvent(
                            status = LoadStatusEvent.LoadStatus.LOAD_TIMEOUT,
                            networkName = network.name,
                            instanceId = fetchOptions.networkInstanceId
                        )
                        auctionResponseProcessor.postLoadStatus(loadStatusEvent)
                        auctionResponseProcessor.fetchResultFactory.createFailure(
                            FetchFailure(
                                RequestFailure.TIMEOUT,
                                "Request timed out"
                            )
                        )
                    }
                    else -> {
                        // Any other error becomes a SKIPPED failure, using the cause's message,
                        // which is null when the error has no cause.
                        val loadStatusEvent = LoadStatusEvent(
                            status = LoadStatusEvent.LoadStatus.UNKNOWN_ERROR,
                            networkName = network.name,
                            instanceId = fetchOptions.networkInstanceId
                        )
                        auctionResponseProcessor.postLoadStatus(loadStatusEvent)
                        auctionResponseProcessor.fetchResultFactory.createFailure(
                            FetchFailure(
                                RequestFailure.SKIPPED,
                                error.cause?.message
                            )
                        )
                    }
                }
            }

            // If both inputs were null, the factory's unknown result is used. Past the cancel
            // check, the future is therefore always set with a value.
            val fetchResult2 = result ?: auctionResponseProcessor.fetchResultFactory.unknown

            // Pricing, advertiser domain, creative and campaign come from the auction data. The
            // demand source is the suffix chosen by the process method.
            auctionResponseProcessor.auctionResultFuture.set(
                NetworkResult.Builder(
                    fetchResult2,
                    network, adapter,
                    auctionResponseProcessor.mediationRequest.requestId
                )
                    .setPricingValue(auctionData.pricingValue())
                    .setDemandSource(impressionDataSuffix)
                    .setAdvertiserDomain(auctionData.advertiserDomain())
                    .setCreativeId(auctionData.creativeId())
                    .setCampaignId(auctionData.campaignId())
                    .build()
            )

            // The log uses fetchResult2, so it shows the converted timeout or skipped failure and
            // not the raw error.
            auctionResponseProcessor.logger.debugFormatted(
                "setAuctionResult finished: %s  - ct: [%s] %s",
                adapter.canonicalName,
                fetchOptions.adType,
                if (fetchResult2.isSuccess) "success" else "failed: ${fetchResult2.fetchFailure?.message}"
            )
        }
    }

    /**
     * The timeout is applied to a forwarded copy of the adapter's future, not to the adapter's
     * future itself. The listener added here then checks for a timeout and, if one occurred, keeps
     * listening to the adapter's own future.
     */
    fun withLoadTimeout(
        instanceFetch: FetchTimestamp,
        timeout: Int,
        isPmn: Boolean,
        network: NetworkModel,
        auctionData: AuctionData,
        requestStartTime: Long
    ): SettableFuture<FetchResult> {
        val fetchFuture = instanceFetch.resultFuture
        // Forward the fetch result into a new future and apply the load timeout (in seconds) to that one
        val forwardedFuture = SettableFuture.create<FetchResult>()
        fetchFuture.addListener(FutureForwardingListener(fetchFuture, forwardedFuture), executorService)
        // The timeout is in seconds. A value of 10 gives the forwarded future ten seconds before
        // it finishes with a timeout error.
        val timeoutFuture = forwardedFuture.withTimeout(executorService, timeout, TimeUnit.SECONDS)
        // This listener ignores the value and looks only at the error, to decide whether
        // late-result tracking is needed.
        timeoutFuture.addListener({ _, e -> handleInstanceFetch(instanceFetch, isPmn, network, auctionData, requestStartTime, e) }, executorService)
        return timeoutFuture
    }

    /**
     * Only a timeout attaches the late listener to the adapter's original future. A success or any
     * other error does nothing here, because FetchCompletionListener already covered it.
     */
    fun handleInstanceFetch(f: FetchTimestamp, isPmn: Boolean, network: NetworkModel, auctionData: AuctionData, requestStartTime: Long, error: Throwable?) {
        if (error.isTimeout()) {
            f.resultFuture.addListener({ result, lateFetchError -> handleFetchResult(isPmn, network, auctionData, requestStartTime, result, lateFetchError) }, executorService)
        }
    }

    /**
     * Reports a result that arrives after the load timeout, using the late-load reporter methods.
     * Canceled fetches are ignored, and a later error is always reported as a load error.
     */
    fun handleFetchResult(isPmn: Boolean, network: NetworkModel, auctionData: AuctionData, requestStartTime: Long, fetchResult: FetchResult?, e: Throwable?) {
        if (fetchResult?.fetchFailure?.errorType == RequestFailure.CANCELED) {
            return
        }

        // Measured from the original start, so it exceeds the timeout. For example, a 10 second
        // timeout and a result at 12.3 seconds give 12300.
        val fetchTime = clockHelper.getCurrentTimeMillis() - requestStartTime

        // As in FetchCompletionListener, a result is checked before the error, and nothing is
        // reported when both are null.
        if (isPmn) {
            if (fetchResult != null) {
                if (fetchResult.isSuccess) {
                    analyticsReporter.reportPmnLateLoadSuccess(network, placement, adUnit, mediationRequest, auctionData, fetchTime)
                } else {
                    analyticsReporter.reportPmnLateLoadError(
                        network,
                        placement,
                        adUnit,
                        mediationRequest,
                        auctionData,
                        "The fetch was unsuccessful",
                        fetchTime
                    )
                }
            } else if (e != null) {
                analyticsReporter.reportPmnLateLoadError(
                    network,
                    placement,
                    adUnit,
                    mediationRequest,
                    auctionData,
                    "The following error arose when fetching the network: ${e.message}",
                    fetchTime
                )
            }
        } else {
            // The exchange branch uses the Fmp late reporter methods, and unlike the on-time
            // reports it passes no fallbackEnabled.
            if (fetchResult != null) {
                if (fetchResult.isSuccess) {
                    analyticsReporter.reportFmpLateLoadSuccess(placement, adUnit, mediationRequest, auctionData, fetchTime)
                } else {
                    analyticsReporter.reportFmpLateLoadError(placement, adUnit, mediationRequest, auctionData, "The fetch was unsuccessful", fetchTime)
                }
            } else if (e != null) {
                analyticsReporter.reportFmpLateLoadError(
                    placement,
                    adUnit,
                    mediationRequest,
                    auctionData,
                    "The following error arose when fetching the network: ${e.message}",
                    fetchTime
                )
            }
        }
    }
}
