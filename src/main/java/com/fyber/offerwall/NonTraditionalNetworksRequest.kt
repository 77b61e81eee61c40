/*
 * Launches fetches for a placement's non-traditional networks and reports each one's progress.
 * fetchFromNetworks walks the network list once and decides, per network, whether to fetch, mark
 * it capped, mark its ad type unsupported or mark its adapter as not started. It records a
 * FetchTimestamp in fetchesByNetwork for every network that passes the cap check. Launched fetches
 * complete later on the executor through onFetchCompleted, which sends analytics and a status
 * update unless the request was cancelled. Status updates go through postInstanceStatus to the
 * event bus handler.
 */
package com.fyber.offerwall

import com.fyber.fairbid.mediation.NetworkResult
import android.os.Handler
import android.os.Message
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.offerwall.WaterfallEvents.BannerStateType as FetchStatus
import ad.mediation.FetchTimestamp
import ad.mediation.ImpressionsStore
import ad.mediation.MapUtils
import ad.mediation.ScreenUtils
import ad.mediation.adTypeName
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class NonTraditionalNetworksRequest(
    val mediationRequest: MediationRequest,
    private val placement: Placement,
    private val nonTraditionalNetworks: List<NetworkModel>,
    val adapterPool: AdapterPool,
    private val impressionsStore: ImpressionsStore,
    private val screenUtils: ScreenUtils,
    private val fetchResultFactory: FetchResult.Factory,
    val analyticsReporter: MediationEventReporter,
    private val clockHelper: Utils.ClockHelper,
    private val executorService: ScheduledExecutorService
) {

    /**
     * Holds one FetchTimestamp per network that was fetched, found unsupported or rejected for its
     * adapter; capped networks get no entry.
     */
    val fetchesByNetwork =
        mutableMapOf<NetworkModel, FetchTimestamp>()

    private val pendingFetches = mutableListOf<Any>()

    /** The fetches' results, collected once (isCompleted) when the request's waterfall ends. */
    val results = mutableListOf<NetworkResult>()
    val isCompleted = AtomicBoolean(false)
    /**
     * Checked at each fetch completion. Once true, late results are ignored and produce no
     * analytics or status events.
     */
    private val cancelled = AtomicBoolean(false)

    fun fetchFromNetworks() {
        // Reset for each network. It stays false when the adapter is missing or failed to start,
        // which sends the network down the adapter-not-started path after the apply block.
        var launchedRequest: Boolean

        for (nonTraditionalNetwork in nonTraditionalNetworks) {
            val networkName = nonTraditionalNetwork.name
            launchedRequest = false

            Logger.debug("NonTraditionalNetworksRequest - checking entry: $networkName [${nonTraditionalNetwork.instanceId}]")

            val adapter: NetworkAdapter? = adapterPool.getAdapter(networkName)
            adapter?.apply {

                // An adapter still starting (future not done) is let through. Only a start that
                // has finished without a true result blocks the fetch.
                if (adapterStarted.isDone && !FutureUtils.getOrDefault(adapterStarted, false)) {
                    // adapter is started and failed to start. not launching request.
                    return@apply
                }

                // A network over its cap is reported CAPPED and gets no fetch and no
                // fetchesByNetwork entry.
                val isFetchAllowed = !nonTraditionalNetwork.isCapped(impressionsStore)

                if (isFetchAllowed) {
                    val fetchOptions = FetchOptions
                        .Builder(networkName, placement.adType, screenUtils).apply {
                            setNetworkInstanceId(nonTraditionalNetwork.instanceId)
                            setPlacement(this@NonTraditionalNetworksRequest.placement)
                            // Banner options are only attached for banner placements; other ad
                            // types build options without them.
                            if (this@NonTraditionalNetworksRequest.placement.adType == Constants.AdType.BANNER) {
                                setBannerOptions(
                                    this@NonTraditionalNetworksRequest.mediationRequest.internalBannerOptions)
                            }
                        }.build()

                    // The adapter judges the full options, so a banner size it can't serve also
                    // lands in the unsupported branch.
                    if (isFetchSupported(fetchOptions)) {

                        val fetch = fetch(fetchOptions)

                        analyticsReporter.reportTpnFetchAttempt(
                            this@NonTraditionalNetworksRequest.mediationRequest,
                            nonTraditionalNetwork
                        )

                        // The listener runs on the executor, so onFetchCompleted can run
                        // concurrently with the status post and map update below.
                        fetch.resultFuture
                            .addListener({ result, _ ->
                                onFetchCompleted(fetch, nonTraditionalNetwork, result)
                            }, executorService)

                        postInstanceStatus(
                            nonTraditionalNetwork,
                            FetchStatus.REQUESTING
                        )

                        fetchesByNetwork[nonTraditionalNetwork] = fetch

                        launchedRequest = true

                    } else {
                        val adTypeDescription = fetchOptions.adTypeName()
                        val failureMessage = "The $marketingName adapter does not support $adTypeDescription yet."
                        Logger.debug("NonTraditionalNetworksRequest - $networkName does not support $adTypeDescription yet.")

                        // An unsupported network still gets an entry, holding an already-completed
                        // failed future stamped with the current time.
                        fetchesByNetwork[nonTraditionalNetwork] =
                            FetchTimestamp(clockHelper.currentTimeMillis).apply {
                                resultFuture.set(
                                    fetchResultFactory.getFailedFetchResult(
                                        FetchFailure(
                                            RequestFailure.UNSUPPORTED_AD_TYPE,
                                            failureMessage
                                        )
                                    )
                                )
                            }

                        // The reason separates an ad type the adapter supports in general, where
                        // the banner size is the problem, from one it doesn't support at all.
                        analyticsReporter.reportTpnFetchUnsupportedAdType(
                            mediationRequest,
                            nonTraditionalNetwork,
                            if (allAdTypeCapabilities.contains(
                                    fetchOptions.adType
                                )
                            ) {
                                "Unsupported banner size"
                            } else {
                                "Unsupported ad type"
                            }
                        )

                        postInstanceStatus(
                            nonTraditionalNetwork,
                            FetchStatus.UNSUPPORTED_AD_TYPE
                        )

                        // Skips the adapter-not-started block below, which would otherwise
                        // overwrite this entry.
                        continue
                    }

                } else {
                    postInstanceStatus(
                        nonTraditionalNetwork,
                        FetchStatus.CAPPED
                    )
                    // Impression cap is reached for this network.
                    Logger.debug("NonTraditionalNetworksRequest - $networkName - Ad fetch not allowed for network")

                    continue
                }
            }

            // Reached when the adapter is null or its start finished unsuccessfully. The entry
            // gets an already-completed adapter-not-started result.
            if (!launchedRequest) {
                fetchesByNetwork[nonTraditionalNetwork] =
                    FetchTimestamp(clockHelper.currentTimeMillis).apply {
                        resultFuture.set(
                            fetchResultFactory.adapterNotStarted
                        )
                    }
                // The start failure stored in the adapter pool under this network's name, if any,
                // is attached to the report.
                analyticsReporter.reportTpnFetchAdapterNotStarted(
                    mediationRequest,
                    nonTraditionalNetwork,
                    MapUtils.get(
                        adapterPool.adapterStartFailures,
                        networkName
                    )
                )
                postInstanceStatus(
                    nonTraditionalNetwork,
                    FetchStatus.ADAPTER_ERROR
                )

                Logger.debug("NonTraditionalNetworksRequest - $networkName - Rejected, adapter failed to start")
                continue
            }
        }
    }

    private fun onFetchCompleted(
        instanceFetch: FetchTimestamp,
        networkModel: NetworkModel,
        fetchResult: FetchResult?
    ) {
        // Every outcome is dropped once the request is cancelled, including the status post at the
        // end.
        if (!cancelled.get()) {
            val currentTimeMillis = clockHelper.currentTimeMillis
            // Latency is now minus the timestamp's timeoutMillis, and timeSinceResult is now minus
            // the result's own time. For example, a stamp of 1000, a result at 1400 and handling
            // at 1450 give 450 and 50.
            val latency = currentTimeMillis - instanceFetch.timeoutMillis
            // A null result yields no analytics and no status post.
            if (fetchResult != null) {
                val timeSinceResult = currentTimeMillis - fetchResult.time
                if (fetchResult.isSuccess) {
                    analyticsReporter.reportTpnFetchFill(
                        mediationRequest,
                        networkModel,
                        latency,
                        instanceFetch.isRetryable,
                        timeSinceResult
                    )
                } else {
                    val fetchFailure = fetchResult.fetchFailure
                    // Cancelled fetches and failures with no failure object are not reported to
                    // analytics, though a status may still be posted below.
                    if (fetchFailure != null && fetchFailure.errorType != RequestFailure.CANCELED) {
                        if (fetchFailure.errorType == RequestFailure.ADAPTER_NOT_STARTED) {
                            analyticsReporter.reportTpnFetchAdapterNotStarted(
                                mediationRequest,
                                networkModel,
                                MapUtils.get(
                                    adapterPool.adapterStartFailures,
                                    networkModel.name
                                )
                            )
                        } else {
                            // no-fill failures are reported without a message
                            val errorMessage =
                                if (fetchFailure.errorType != RequestFailure.NO_FILL) fetchFailure.message else null
                            analyticsReporter.reportTpnFetchNoFill(
                                mediationRequest,
                                networkModel,
                                latency,
                                instanceFetch.isRetryable,
                                timeSinceResult,
                                errorMessage
                            )
                        }
                    }
                }

                // Only results that map to a fill status are posted; a null mapping posts nothing.
                fetchResult.toFillResult()?.let {
                    postInstanceStatus(
                        networkModel,
                        it
                    )
                }
            }
        }
    }

    companion object {
        /**
         * bid defaults to null and is carried as the event's price.
         */
        fun postInstanceStatus(
            networkModel: NetworkModel,
            fetchStatus: FetchStatus,
            bid: Double? = null
        ) {
            // 36 is the event bus id of non-traditional instance status updates
            if (EventBus.hasReceivers(36)) {
                // The event is built only when the bus has receivers. It is posted to the bus
                // handler, so receivers get it asynchronously on that handler's thread rather than
                // on the caller's.
                val networkStatus = NetworkStatusEvent(
                    fetchStatus, bid,
                    networkModel.name,
                    networkModel.instanceId
                )
                val eventBusMainThread: Handler = EventBus.eventBusMainThread
                val message: Message = eventBusMainThread.obtainMessage(36)
                message.obj = networkStatus

                eventBusMainThread.sendMessage(message)
            }
        }
    }

    /**
     * Payload carried in the bus message; price is null unless a bid was passed.
     */
    class NetworkStatusEvent(
        val fetchStatus: FetchStatus,
        val price: Double?,
        val networkName: String,
        val networkInstanceId: String
    )

}
