package com.fyber.offerwall

import android.os.Message
import ad.mediation.FetchTimestamp
import ad.mediation.ImpressionsStore
import ad.mediation.MapUtils
import ad.mediation.adTypeName
import ad.mediation.ScreenUtils
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.ExecutorPool
import com.fyber.fairbid.common.concurrency.ForwardingListener
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs a waterfall mediation over the given network models and reports its events to the test suite
 *
 */
class WaterfallEvents(builder: WaterfallBuilder) {
    /**
     * The entries representing the list of networks from the network waterfall for a given auction
     * Each entry listens to network results and keeps track of state
     */
    val entries = ArrayList<WaterfallEntry>()

    /**
     * Flag to indicate if the audit has finished
     */
    val auditFinished = AtomicBoolean(false)

    /**
     * The given [Placement]
     */
    val placement: Placement = builder.placement

    /**
     * The network models of the waterfall
     */
    val networkModels: List<NetworkModel> = builder.networkModels

    /**
     * Pool providing the [NetworkAdapter] instances of this mediation fetch
     */
    val adapterPool: AdapterPool = builder.adapterPool

    /**
     * Timeout configuration — use the one provided by [builder]
     */
    val auditTimeoutMs: Int = builder.timeoutMs

    /**
     * Executor responsible for executing all audit actions
     */
    val executor: ScheduledThreadPoolExecutor = builder.executor

    /**
     * Object that wraps away all information related to the given [MediationRequest]
     */
    val mediationRequest: MediationRequest? = builder.mediationRequest

    /**
     * Used to check whether a network is capped
     */
    val cappingPolicy: ImpressionsStore = builder.cappingPolicy

    /**
     * Used to retrieve current time
     */
    val clock: Utils.ClockHelper = builder.clock

    /**
     * Event sender responsible for publishing events related to this mediated auction
     */
    val eventReporter: MediationEventReporter = builder.eventReporter

    /**
     * Creates the [FetchResult] instances
     */
    val resultFactory: FetchResult.Factory = builder.resultFactory

    /**
     * Passed to the fetch options builder
     */
    val settings: ScreenUtils = builder.settings

    /**
     * The complete listing of all of the responses gotten from each network entry
     */
    val auditResult: SettableFuture<List<NetworkResult>> = SettableFuture.create()

    /**
     * Iterator over the entries that have not been requested yet
     */
    lateinit var remainingEntries: Iterator<WaterfallEntry>

    /**
     * timeoutSeconds only feeds the log line; it comes from integer division, so 2500 ms logs as 2
     * seconds.
     */
    private fun onAuditTimeout(timeoutSeconds: Long) {

        if (auditResult.isDone) {
            // The audit has already finished
            return
        }

        // Only one of this timeout and a fill in onNetworkResult can win this flag, so entries are
        // stopped and the outcome posted once.
        if (auditFinished.compareAndSet(false, true)) {

            Logger.debug("Waterfall - Time to auction of $timeoutSeconds seconds has expired.")
            var started = false
            for (entry in entries) {
                val timestamp = entry.timestamp
                // Entries already fetched (non-zero timeoutMillis) are stopped. The first
                // unfetched entry with a present, uncapped, ready adapter is requested as a
                // fallback, and every entry after it is stopped, so at most one fallback starts.
                val startedCheck = started || (timestamp?.timeoutMillis ?: 0L) != 0L
                val adapter = entry.adapter
                val networkModel = entry.networkModel
                if (startedCheck || adapter == null || networkModel.isCapped(cappingPolicy) || !adapter.isReady(networkModel.adType, networkModel.getInstanceId())) {
                    entry.finished = true
                    entry.stopAudit("Timeout has been reached")
                } else {
                    // Fall back to the entry that is ready
                    requestNetwork(entry, true)
                    started = true
                }
            }

            // auditResult is built from the entries' results as they stand right now.
            finishAuction()
            // Send event about timeout
            eventOutcome(WaterfallOutcome.TIMEOUT)
        }
    }

    /**
     * Results arriving after the audit finished are dropped, so only the first fill counts.
     */
    private fun onNetworkResult(entry: WaterfallEntry, prevResult: FetchResult, result: FetchResult) {
        if (auditFinished.get()) {
            return
        }

        // A valid network has been found
        if (result.isSuccess) {
            Logger.debug("Waterfall - Got a fill from ${entry.networkModel.name}")
            postStatus(entry, BannerStateType.FILL)
            // The other entries are stopped once, even if the timeout races this fill.
            if (auditFinished.compareAndSet(false, true)) {
                // Post the final statuses of the entries whose result changed when the audit stopped
                val entries = entries
                for (e in entries) {
                    val prevWaterFallResult = e.fetchResult
                    e.stopAudit("Waterfall audit stopped")
                    // Only entries whose result stopAudit actually changed get a status; a changed
                    // result is expected to carry a failure here.
                    if (!(prevWaterFallResult == e.fetchResult)) {
                        postStatus(e, when (e.fetchResult.fetchFailure!!.errorType) {
                            RequestFailure.SKIPPED -> BannerStateType.SKIPPED
                            RequestFailure.TIMEOUT -> BannerStateType.TIMEOUT
                            else -> BannerStateType.NO_FILL
                        })
                    }
                }

            }

            finishAuction()
            eventOutcome(WaterfallOutcome.FILL)
        } else {
            // There was a failure
            val fetchFailure = entry.fetchResult.fetchFailure
            Logger.debug("Waterfall - Fetch was not successful for ${entry.networkModel.name} - Reason: $fetchFailure")
            // A previous result without a failure means this entry had already succeeded, so
            // nothing is posted and the waterfall does not advance.
            val prevFailure = prevResult.fetchFailure ?: return

            if (fetchFailure != null) {
                postStatus(entry, when (fetchFailure.errorType) {
                    RequestFailure.SKIPPED -> BannerStateType.SKIPPED
                    RequestFailure.TIMEOUT -> BannerStateType.TIMEOUT
                    else -> BannerStateType.NO_FILL
                })
            }

            // An entry that already timed out advanced the waterfall then; its late real result
            // posts a status but must not request a second next network.
            if (prevFailure.errorType == RequestFailure.TIMEOUT) {
                return
            }
            // Continue with the next network only if there is one left and no network has a fill yet
            val moreToFetch = remainingEntries.hasNext() && !auditFinished.get() && entries.none { it.fetchResult.isSuccess }
            if (moreToFetch) {
                requestNetwork(remainingEntries.next(), false)
            } else {
                Logger.debug("Waterfall - No more networks to fetch in the waterfall")
                finishAuction()
                eventOutcome(WaterfallOutcome.NO_FILL)
            }
        }
    }

    /**
     * Only a TimeoutException cause marks the entry TIMEOUT; other failures are left to
     * onResultReceived.
     */
    private fun handleTimeoutException(entry: WaterfallEntry, prevResult: FetchResult?, throwable: Throwable?) {
        if (throwable?.cause is TimeoutException) {
            entry.updateResult(FetchResult(resultFactory.clock.currentTimeMillis, FetchFailure.TIMEOUT))
        }
    }

    private fun onResultReceived(timeoutReason: Boolean, entry: WaterfallEntry, timestamp: FetchTimestamp, result: FetchResult?, throwable: Throwable?) {
        // Results that arrive after the audit has finished are ignored, unless the entry was requested as a timeout fallback
        if (auditFinished.get() && !timeoutReason) {
            Logger.debug("Waterfall - we received a result after the audit has been finished, we're not gonna process it...")
        } else {
            // A missing result becomes an UNKNOWN failure whose message is the cause's, else the
            // throwable's, else a fixed text.
            val processedResult = result ?: resultFactory.create(
                    FetchFailure(RequestFailure.UNKNOWN, if (throwable != null) {
                        val cause = throwable.cause
                        if (cause != null) cause.localizedMessage else throwable.localizedMessage
                    } else "Unknown issue happened")
            )

            val endTime = clock.currentTimeMillis
            // Both durations are measured to now: with endTime 5000 and timeoutMillis 3000,
            // timeoutDuration is 2000; without a timestamp it is the whole endTime.
            val timeoutDuration = endTime - (entry.timestamp?.timeoutMillis ?: 0L)
            val fetchDuration = endTime - processedResult.time
            // Tracking happens only when the entry accepts the result; CANCELED failures are never
            // tracked and NO_FILL is reported without a message.
            if (entry.updateResult(processedResult)) {
                val networkModel = entry.networkModel
                val fetchFailure = processedResult.fetchFailure
                if (fetchFailure == null) {
                    eventReporter.reportTpnFetchFill(mediationRequest!!, networkModel, timeoutDuration, timestamp.isRetryable, fetchDuration)
                } else if (fetchFailure.errorType != RequestFailure.CANCELED) {
                    if (fetchFailure.errorType == RequestFailure.ADAPTER_NOT_STARTED) {
                        val adapterName = networkModel.name
                        val startFailure = MapUtils.get(adapterPool.adapterStartFailures, adapterName) as StartFailureReason?
                        eventReporter.reportTpnFetchAdapterNotStarted(mediationRequest!!, networkModel, startFailure)
                    } else {
                        val failureMessage = if (fetchFailure.errorType != RequestFailure.NO_FILL) fetchFailure.message else null
                        eventReporter.reportTpnFetchNoFill(mediationRequest!!, networkModel, timeoutDuration, timestamp.isRetryable, fetchDuration, failureMessage)
                    }
                }
            }
        }
    }

    fun finishAuction() {
        // Set before the isDone check so late results are ignored even when the result list was
        // already published.
        auditFinished.set(true)

        // Makes the call idempotent: auditResult is set once, with one NetworkResult per entry in
        // waterfall order.
        if (auditResult.isDone) {
            return
        }

        val networkModels = ArrayList<NetworkResult>(entries.size)
        for (entry in entries) {
            val fetchResult = entry.fetchResult
            val networkModel = entry.networkModel
            // mediationRequest must be set before any entry reaches this point.
            val requestId = mediationRequest!!.getRequestId()
            val resultBuilder = NetworkResult.Builder(fetchResult, networkModel, entry.adapter, requestId)
            // network payout for the respective networkModel
            resultBuilder.setCpm(networkModel.cpm).setPricingValue(networkModel.pricingValue)
            val adapter = entry.adapter
            if (adapter != null) {
                resultBuilder.setDemandSource(adapter.marketingName)
            }
            networkModels.add(resultBuilder.build())
            // Timed-out entries are additionally tracked with the time elapsed since their
            // timeoutMillis.
            if (fetchResult.fetchFailure != null && fetchResult.fetchFailure!!.errorType == RequestFailure.TIMEOUT) {

                val endTime = clock.currentTimeMillis
                val timestamp = entry.timestamp
                val timeoutMillis = if (timestamp != null) timestamp.timeoutMillis else 0L
                val timeoutDuration = endTime - timeoutMillis

                eventReporter.reportTpnFetchTimeout(mediationRequest!!, entry.networkModel, timeoutDuration, timestamp?.isRetryable ?: false)

            }

        }
        auditResult.set(networkModels)
    }

    /**
     * Starts the actual auction for this particular entry
     * the fetch operation is started here and an observer is attached to the future [SettableFuture]
     * holding the value of the [FetchResult] operation
     *
     * @param entry        The particular network that is being audited right now
     * @param adapter      The network adapter responsible for operating the request
     * @param fetchOptions The [FetchOptions] object containing all the relevant network information
     * @param timeoutReason whether the result is processed even after the audit has finished
     */
    fun startFetch(
        entry: WaterfallEntry,
        adapter: NetworkAdapter,
        fetchOptions: FetchOptions,
        timeoutReason: Boolean
    ) {
        // The attempt is tracked before the fetch starts, even if the adapter fails to fetch.
        eventReporter.reportTpnFetchAttempt(mediationRequest!!, entry.networkModel)
        val timestamp = adapter.fetch(fetchOptions)
        entry.timestamp = timestamp
        val resultFuture: SettableFuture<FetchResult> = timestamp.resultFuture
        resultFuture.addListener(SettableFuture.Listener<FetchResult> { t, u ->
            onResultReceived(timeoutReason, entry, timestamp, t, u)
        }, executor)
        // Schedule a timeout on a copy of the result future
        if (!timestamp.isRetryable) {

            // The network's fetch timeout is read in seconds.
            val timeout = entry.networkModel.loadTimeout.toLong()
            val forwardedFuture = SettableFuture.create<FetchResult>()
            // The timeout applies to the forwarded copy, and its outcome only reaches
            // handleTimeoutException, while resultFuture keeps delivering the real result to
            // onResultReceived.
            resultFuture.addListener(ForwardingListener(resultFuture, forwardedFuture), executor)
            val timeoutFuture = FutureUtils.withTimeout(forwardedFuture, executor, timeout, TimeUnit.SECONDS)
            timeoutFuture.addListener(SettableFuture.Listener<FetchResult> { t, u ->
                handleTimeoutException(entry, t, u)
            }, executor)
        } else if (!resultFuture.isDone()) {
            // A retryable fetch that has not completed yet is marked TIMEOUT immediately instead
            // of getting a scheduled timeout.
            entry.updateResult(FetchResult(resultFactory.clock.currentTimeMillis, FetchFailure.TIMEOUT))
        }
    }

    /**
     * Handles the actual request operation after the waterfall has begun working
     *
     * @param entry         The particular network that is being audited right now
     * @param timeoutReason whether the result is processed even after the audit has finished
     */
    fun requestNetwork(entry: WaterfallEntry, timeoutReason: Boolean) {
        // get entry information
        val networkModel = entry.networkModel
        postStatus(entry, BannerStateType.REQUESTING)

        // network name, used for logging and lookups
        val marketingName = networkModel.getName()

        // update debugging logging
        Logger.debug("Waterfall - checking entry: $marketingName")

        // verify we have a started adapter
        val adapter = entry.adapter
        // A start still pending is accepted; a start that finished with false, or whose value
        // cannot be read, rejects the entry.
        if (adapter != null && (!adapter.adapterStarted.isDone() || FutureUtils.getOrDefault(adapter.adapterStarted, false) == true)) {
            // verify we can perform an ad fetch operation without being capped
            if (networkModel.isCapped(cappingPolicy)) {
                Logger.debug("Waterfall - $marketingName - Ad fetch not allowed for network: \"$marketingName\"")
                entry.updateResult(FetchResult(resultFactory.clock.currentTimeMillis, FetchFailure.CAPPED))

                // report the capped event
                eventReporter.reportTpnFetchCapped(mediationRequest!!, entry.networkModel)
                // update status
                postStatus(entry, BannerStateType.CAPPED)
                // stop here
                return
            }

            // build fetch options instance
            val builder = FetchOptions.builder(marketingName, placement.getAdType(), settings)
                    .setNetworkInstanceId(networkModel.getInstanceId())
                    .setPlacement(placement)
                    .setRequestId(mediationRequest!!.getRequestId())
                    .setIsHybridSetup(entry.networkModel.configuration.get("is_hybrid_setup", false))
            // Banner options are only attached for banner placements.
            if (placement.getAdType() == Constants.AdType.BANNER) {
                mediationRequest?.let { builder.setBannerOptions(it.getInternalBannerOptions()) }
            }
            val fetchOptions = FetchOptions(builder)

            if (adapter.isFetchSupported(fetchOptions)) {
                startFetch(entry, adapter, fetchOptions, timeoutReason)
            } else {
                val networkFormat = fetchOptions.adTypeName()

                // Locale.ENGLISH keeps the message independent of the device locale.
                val message = String.format(Locale.ENGLISH, "The %s adapter does not support %s yet.", adapter.getMarketingName(), networkFormat)
                Logger.debug("Waterfall - $marketingName does not support $networkFormat yet.")

                entry.updateResult(resultFactory.create(FetchFailure(RequestFailure.UNSUPPORTED_AD_TYPE, message)))
                // If the adapter supports the ad type in general, the failure is attributed to the
                // banner size.
                eventReporter.reportTpnFetchUnsupportedAdType(mediationRequest!!, entry.networkModel,
                        if (adapter.allAdTypeCapabilities.contains(fetchOptions.adType)) "Unsupported banner size" else "Unsupported ad type")
                postStatus(entry, BannerStateType.UNSUPPORTED_AD_TYPE)
            }
        } else {
            // adapter was not found or started - reject
            Logger.debug("Waterfall - $marketingName - Rejected, adapter failed to start")
            entry.updateResult(FetchResult(resultFactory.clock.currentTimeMillis, FetchFailure.ADAPTER_NOT_STARTED))
            eventReporter.reportTpnFetchAdapterNotStarted(mediationRequest!!, entry.networkModel, MapUtils.get(adapterPool.adapterStartFailures, marketingName) as StartFailureReason?)
            postStatus(entry, BannerStateType.ADAPTER_ERROR)
        }
    }

    fun createEntries() {
        val notRequested = resultFactory.create(
            FetchFailure(RequestFailure.NOT_YET_REQUESTED, "Not yet requested")
        )
        // creates our entry list for the auction
        for (networkModel in networkModels) {
            // Serializes the lookup with other code that locks the same pool.
            val adapter = synchronized(adapterPool) {
                adapterPool.getAdapter(networkModel.getName(), true)
            }
            // Every entry starts from the same NOT_YET_REQUESTED result.
            val entry = WaterfallEntry(adapter, networkModel, notRequested, resultFactory)
            // Every result change of an entry is routed through onNetworkResult, which drives the
            // waterfall forward.
            entry.onResult = {
                prev, now -> onNetworkResult(entry, prev, now)
            }
            entries.add(entry)
        }
        // requestNetwork consumes this iterator one entry at a time; entries must not change
        // afterwards.
        remainingEntries = entries.iterator()
    }

    /**
     * Starts the audit's timeout and the first network; a waterfall without networks ends at once
     */
    fun start() {
        scheduleAuditTimeout()
        if (remainingEntries.hasNext()) {
            requestNetwork(remainingEntries.next(), false)
        } else {
            finishAuction()
            eventOutcome(WaterfallOutcome.NO_FILL)
        }
    }

    /**
     * Sets the watchdog timeout operation for the auction operation
     */
    fun scheduleAuditTimeout() {
        // Only used for logging: 2500 ms becomes 2; the schedule below uses the full milliseconds,
        // and the default of 0 fires at once.
        val timeoutInSeconds = (auditTimeoutMs / 1000).toLong()
        Logger.debug("Waterfall - Setting audit timeout for $auditTimeoutMs ms")
        executor.schedule({ onAuditTimeout(timeoutInSeconds) }, auditTimeoutMs.toLong(), TimeUnit.MILLISECONDS)
    }

    /**
     * Posts the outcome of the waterfall audit for this placement to the [EventBus]
     */
    private fun eventOutcome(outcome: WaterfallOutcome) {
        // Sent only when code 17 has receivers; arg1 carries the placement id.
        if (EventBus.hasReceivers(17)) {
            val eventBusMain = EventBus.eventBusMainThread
            val message: Message = eventBusMain.obtainMessage(17)
            message.arg1 = placement.getId()
            message.obj = outcome
            eventBusMain.sendMessage(message)
        }
    }

    override fun toString(): String {
        val waterfall = StringBuilder()
        waterfall.append("\nWaterfall Mediation Networks:\n")

        if (entries.isEmpty()) {
            waterfall.append("\t+-- None")
        } else {
            for (entry in entries) {
                waterfall.append(entry)
                waterfall.append("\n\t")
            }
        }
        return waterfall.toString()
    }

    /**
     * The states of a waterfall entry that are posted to the test suite
     */
    enum class BannerStateType {
        REQUESTING, FILL, NO_FILL, TIMEOUT, SKIPPED, CAPPED, ADAPTER_ERROR, UNSUPPORTED_AD_TYPE
    }

    /**
     * Outcomes resulting from the Waterfall Audit
     */
    enum class WaterfallOutcome {
        FILL, NO_FILL, TIMEOUT
    }

    /**
     * Object used to wrap the state and information relevant to a given status event
     *
     */
    class WaterfallStatusEvent(val status: BannerStateType, val networkName: String?, val instanceId: String?)

    /**
     * The class responsible for building a [WaterfallEvents] object
     */
    class WaterfallBuilder(val placement: Placement,
                           val adapterPool: AdapterPool, val cappingPolicy: ImpressionsStore,
                           val settings: ScreenUtils, val networkModels: List<NetworkModel>, val eventReporter: MediationEventReporter,
                           val resultFactory: FetchResult.Factory) {
        /**
         * The [MediationRequest] object used to wrap the request information
         */
        var mediationRequest: MediationRequest? = null
        /**
         * The executor used for running the waterfall tasks
         */
        val executor: ScheduledThreadPoolExecutor = ExecutorPool.getInstance()
        /**
         * The [Utils.ClockHelper] instance used to get the current time
         */
        var clock: Utils.ClockHelper = Utils.ClockHelper()
        /**
         * The total amount of time available to the waterfall to compute all results
         */
        var timeoutMs: Int = 0
    }

    /**
     * Kotlin runs initializers in declaration order, so this must stay below the properties it
     * reads; it also sets remainingEntries.
     */
    init {
        createEntries()
    }

    companion object {

        @JvmStatic
        fun postStatus(entry: WaterfallEntry, stateType: BannerStateType) {

            // Uses the same code 16 as BaseBannerAdapter.postFetchStatus, and nothing is built
            // when no receiver listens.
            if (EventBus.hasReceivers(16)) {
                val networkModel = entry.networkModel
                val adType = networkModel.adType // which ad type to be fetched
                val name = networkModel.getName()
                val instanceId = networkModel.getInstanceId()

                val mStatusEvent = WaterfallStatusEvent(stateType, name, instanceId)
                val eventBusMain = EventBus.eventBusMainThread
                val message: Message = eventBusMain.obtainMessage(16)
                message.obj = mStatusEvent
                eventBusMain.sendMessage(message)
            }
        }
    }
}
