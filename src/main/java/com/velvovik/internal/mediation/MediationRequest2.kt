/*
 * Builds and runs one ad load for a single ad type by pairing a bidding round with a price-sorted
 * waterfall of networks. The constructor turns remote settings and per-network floors into bidding
 * units and stub waterfall units, then hands them to a BiddingHandler and a Waterfall that point
 * back to this request. startRequest launches both rounds, and selectWinner does nothing until
 * both are done, then compares the best cached bid with the best ready waterfall agent. Results
 * reach the manager's listeners through finishRequest, handleError or notifyLoadFailed, and the
 * integer state keeps each outcome from being reported twice. Failures schedule growing delayed
 * retries unless loadMode is 5, and createRequest swaps in a fresh request and releases this one.
 */
package com.velvovik.internal.mediation

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.velvovik.internal.AdErrors
import com.velvovik.internal.RemoteSettings
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.bidding.BiddingHandler
import com.velvovik.internal.bidding.NetworkBiddingUnit
import com.velvovik.internal.impl.AdsManagerImpl
import com.velvovik.internal.services.CoreServices
import com.velvovik.internal.services.NetworkChecks
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInternalEvents
import com.velvovik.mediation.PlacementAgent
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.CancellableTask
import com.velvovik.sdk.base.LinkedItemList
import com.velvovik.sdk.base.Threads
import java.lang.ref.WeakReference
import java.util.Locale
import ads.core.AdManagerListener
import ads.core.AdSize2
import ads.core.AdType
import mediation.AdManagerBuilder

/**
 * floors is read in step with remoteData.networks, so floors[i] prices networks[i]; extraParams,
 * when given, is passed to bidding setup and appended to the name used in log lines.
 */
@WorkerThread
open class MediationRequest2(
    private val type: AdType,
    remoteData: RemoteSettings,
    floors: FloatArray,
    extraParams: AdSize2?
) {

    private val weakContextHolder = WeakHolder<Context>(null)
    private val eventsHandlerHolder = WeakHolder<MediationInternalEvents.Handler>(null)
    private var eventsHandler by eventsHandlerHolder

    open val typeName: String
        get() = type.name
    open val extraParams: AdSize2? = extraParams

    val adType
        get() = type

    var context: Context? by weakContextHolder
    var manager: AdsManagerImpl? = null
    internal val biddingManager: BiddingHandler
    internal val waterfallManager: Waterfall
    /**
     * Highest floor applied during the current round; startRequest and selectWinner reset it to
     * 0.0, and applyFloor only ever raises it.
     */
    var requestFloor = 0.0
        private set
    /**
     * Pending delayed retry; every entry point that starts, finishes or releases a request cancels
     * it first so at most one retry is scheduled.
     */
    private var retryTask: CancellableTask? = null

    /**
     * Counts retries since the last success and scales the retry delay; finishRequest resets it to
     * 0.
     */
    private var retryCount = 0

    /**
     * Current request state.
     *
     * 0 = Idle
     * 1 = Succeed
     * 2 = Failed
     * 3 = Postponed Failed
     * 4 = Postponed Loading
     */
    private var state = 0

    init {
        // Used only to label log messages.
        val settingName = if (extraParams == null) type.name
        else type.name + extraParams
        val providers = ArrayList<Pair<MediationNetworkInfo, Float>>()
        if (remoteData.mediationEnabled) {
            val networks = remoteData.networks
            var index = 0
            // index walks floors and networks together: floors past the end of networks are
            // ignored and a floor at or below -0.1 drops the network. For example, floors [0.5,
            // -1, 2.0] with three networks keep networks 0 and 2.
            for (floor in floors) {
                if (index < networks.size && floor > -0.1f) {
                    providers.add(Pair(networks[index], floor))
                    // The floor is the network's price for this ad type, read by bidding units.
                    CoreServices.findAdapter(networks[index].network)?.adTypeECPM
                        ?.takeIf { type.ordinal < it.size }?.set(type.ordinal, floor)
                }
                index++
            }
        }
        // Sorts by floor, highest first, so the example above becomes (network 2, 2.0) then
        // (network 0, 0.5).
        if (providers.size > 1) {
            providers.sortWith { o1, o2 -> o2.second.compareTo(o1.second) }
        }

        val biddingUnits = ArrayList<BiddingUnit>()
        val format = type.toBitFlag()
        // Only used when format is 1, where a second bidding unit is requested with bit 8 added (1
        // or 8 = 9).
        val alternativeFormat = format or 8
        val iterate = providers.listIterator()
        while (iterate.hasNext()) {
            val networkData = iterate.next().first
            val adapter = CoreServices.findAdapter(networkData.network)
            // Networks without an adapter or whose adapter is in state 5 get no bidding unit; the
            // waterfall loop applies the same check, so they are dropped altogether.
            if (adapter == null || adapter.state == 5) {
                continue
            }
            try {
                // A non-empty "mediation" setting other than "cas" routes the network through a
                // NetworkBiddingUnit; if its displayName equals the network name, setup falls
                // through to normal bidding below.
                val crossMediation = networkData.settingsCache?.optString("mediation") ?: ""
                if (crossMediation.isNotEmpty()) {
                    val mediationName = crossMediation.lowercase(Locale.ROOT)
                    if (mediationName != "cas") {
                        val crossUnit = NetworkBiddingUnit(format, networkData, mediationName)
                        if (crossUnit.displayName != networkData.network) {
                            // Migration and connection each have their own try, so a failure in
                            // one still lets the other run and the unit be recorded.
                            try {
                                adapter.log("Migrate to " + crossUnit.rawPlacementId + " mediation")
                                adapter.migrateToMediation(crossUnit.displayName, format, networkData)
                            } catch (e: Throwable) {
                                Log.e("CAS.AI", "Migrate to mediation: " + e.javaClass.name, e)
                            }
                            try {
                                CoreServices.findAdapter(crossUnit.displayName)
                                    ?.connectToOwnMediation(crossUnit)
                            } catch (e: Throwable) {
                                Log.e("CAS.AI", "Connect to mediation: " + e.javaClass.name, e)
                            }
                            biddingUnits.add(crossUnit)
                            // A negative price excludes the network from the waterfall
                            iterate.set(networkData to -1f)
                            continue
                        }
                    }
                }
                // If validation, settings or bidding setup throws, the catch below only logs, and
                // the network keeps its floor, so it can still enter the waterfall.
                NetworkChecks.validate(networkData)
                adapter.prepareSettings(networkData)
                val bidUnit = adapter.initBidding(format, networkData, extraParams)
                if (bidUnit != null) {
                    biddingUnits.add(bidUnit)
                    iterate.set(networkData to -1f)
                }
                if (format == 1) {
                    val alternativeUnit = adapter.initBidding(alternativeFormat, networkData, null)
                    if (alternativeUnit != null) {
                        biddingUnits.add(alternativeUnit)
                        iterate.set(networkData to -1f)
                    }
                }
            } catch (e: Throwable) {
                Log.e("CAS.AI", "$settingName [${networkData.network}] $e")
            }
        }

        val waterfallUnits = ArrayList<PlacementAgent>()
        var hasPsvTarget = false
        var maxPriority = 0
        for (entry in providers) {
            if (entry.second < 0f) continue
            val networkData = entry.first
            val adapter = CoreServices.findAdapter(networkData.network)
            // Because && binds tighter than ||, a network is skipped when its adapter is missing,
            // is in state 5, or disallows waterfall alongside bidding while a bidding unit for the
            // same network exists.
            if (adapter == null || adapter.state == 5
                || !adapter.isWaterfallAllowedWithBidding()
                && containsNetwork(biddingUnits, networkData.network)
            ) continue
            if (adapter.state == 1) {
                adapter.validateBeforeInit()
            }
            // maxPriority ends as the largest level among networks that reach the waterfall.
            if (networkData.level > maxPriority) {
                maxPriority = networkData.level
            }
            if (!hasPsvTarget && networkData.network == "PSVTarget") {
                hasPsvTarget = true
            }
            waterfallUnits.add(StubUnit(networkData, entry.second.toDouble()))
        }
        // The endless PSVTarget stub goes last, at price 0.0 and level 12, and only when a
        // PSVTarget network already made it into the waterfall.
        if (hasPsvTarget && remoteData.psvEndless != 0) {
            waterfallUnits.add(StubUnit(MediationNetworkInfo("PSVTarget", "Endless", level = 12), 0.0))
        }
        // Priority levels are ignored for Rewarded and for short waterfalls: five units with a top
        // level of 3 still give maxPriority 0.
        if (type == AdType.Rewarded || waterfallUnits.size < 6) {
            maxPriority = 0
        }

        // Cross-mediation NetworkBiddingUnits are left out of the bidding round; they only marked
        // their network for the containsNetwork check above.
        val biddingSources = biddingUnits.filter { it !is NetworkBiddingUnit }
        biddingManager = BiddingHandler(type, biddingSources.toTypedArray(), this)
        waterfallManager = Waterfall(type, waterfallUnits.toTypedArray(), maxPriority, this)
        // Units are linked back to their managers only after both managers exist.
        for (unit in biddingManager.units) {
            unit.manager = biddingManager
        }
        for (unit in waterfallManager.units) {
            unit.manager = waterfallManager
        }
        if (CoreServices.isDebugMode()) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$settingName: " + if (biddingSources.isEmpty() && waterfallUnits.isEmpty()) "Prepare plug"
                else "Init Bidding[${biddingSources.size}] and Waterfall[${waterfallUnits.size}] networks"
            )
        }
    }

    /**
     * Returns True if this request is not canceled and waiting for Show.
     */
    val canRequest: Boolean
        get() {
            // Fails when the manager is absent, uninitialized or has the placement disabled, or
            // after a postponed failure (state 3) in loadMode 5. Otherwise it needs something to
            // show: a last page, a ready waterfall agent, a ready bid, or, for Rewarded with the
            // interstitial fallback allowed, an interstitial manager that can request.
            val current = manager
            if (current == null || !current.isInitialized()
                || !current.isPlacementEnabled(type)
            ) return false
            if (state == 3 && AdManagerBuilder.settings.loadMode == 5)
                return false
            return current.getLastPage() != null
                    || waterfallManager.findReadyAgent() != null
                    || biddingManager.findBestReady() != null
                    || type == AdType.Rewarded && AdManagerBuilder.settings.isAllowInterForRewarded
                    && current.getInterstitialManager().canRequest
        }

    @WorkerThread
    protected fun release() {
        retryTask?.cancel()
        retryTask = null

        // With manager cleared, later handleError and startRequest calls return early and no
        // listener is notified.
        manager = null

        biddingManager.destroy()

        waterfallManager.releaseAgents()
    }

    /**
     * Automatic retries do nothing in loadMode 5; subclasses may override.
     */
    open fun retryLoad() {
        if (AdManagerBuilder.settings.loadMode != 5) {
            startRequest()
        }
    }

    fun resetState() {
        // State 4 survives a reset so createRequest still starts the next request once the manager
        // has initialized.
        if (state == 4) return
        state = 0
    }

    fun startRequest() {
        retryTask?.cancel()
        retryTask = null

        val current = manager ?: return

        // A request made before the manager initializes is marked as postponed loading instead of
        // being sent.
        if (!current.isInitialized()) {
            state = 4
            return
        }

        if (!current.isPlacementEnabled(type)) {
            Log.println(Log.WARN, "CAS.AI", "$typeName: Request was rejected due to a disabled manager.")
            // The disabled-placement failure (message 1002) is sent once; further calls while in
            // state 2 stay silent.
            if (state != 2) {
                state = 2
                val reason = AdErrors.getMessage(1002)
                // next is read before calling the listener so a listener that removes itself does
                // not break the walk, and each call has its own try so one throwing listener does
                // not stop the rest.
                var node = current.listeners.getHead()
                var next: LinkedItemList.Node<AdManagerListener>?
                while (node != null) {
                    next = node.getNext()
                    try {
                        node.getValue().onFailed(type, reason)
                    } catch (e: Throwable) {
                        Log.e("CAS", "From event", e)
                    }
                    node = next
                }
            }
            return
        }

        // The floor is cleared before bidding starts, and bidding is started before the waterfall.
        requestFloor = 0.0
        biddingManager.requestBid(this)

        waterfallManager.beginRequest(this)
    }

    @WorkerThread
    fun selectWinner() {
        // Both rounds must be done before a winner is chosen; until then each call just logs and
        // returns.
        if (!biddingManager.isIdle) {
            debugLog("Wait of Bidding request")
            return
        }
        if (!waterfallManager.isFinished()) {
            debugLog("Wait of Waterfall request")
            return
        }
        requestFloor = 0.0
        val bidding = biddingManager.findBestCached()
        val agent = waterfallManager.findReadyAgent()

        // With no ready waterfall agent any cached bid wins. Otherwise the bid needs a positive
        // price strictly above the agent's: bid 1.2 against 0.8 wins, while bid 0.8 against 0.8
        // goes to the waterfall. On a bidding win this method does not call finishRequest itself.
        if (bidding != null) {
            val bidPrice = bidding.cpm
            if (agent == null) {
                if (CoreServices.isDebugMode()) {
                    val bidPriceText = CoreServices.formatForPrice.format(bidPrice)
                    debugLog("Bidding wins with price $bidPriceText")
                }
                biddingManager.notifyWin(bidding, null)
                return
            }
            val waterfallPrice = agent.cpm
            if (bidPrice > 0.0 && waterfallPrice < bidPrice) {
                if (CoreServices.isDebugMode()) {
                    val bidPriceText = CoreServices.formatForPrice.format(bidPrice)
                    val waterfallPriceText = CoreServices.formatForPrice.format(waterfallPrice)
                    debugLog("Bidding wins with price $bidPriceText, Waterfall $waterfallPriceText")
                }
                biddingManager.notifyWin(bidding, agent)
                return
            }
        }

        if (agent != null) {
            val cpm = agent.cpm
            if (CoreServices.isDebugMode()) {
                val message = if (bidding != null) {
                    val waterfallPriceText = CoreServices.formatForPrice.format(cpm)
                    val bidPriceText = CoreServices.formatForPrice.format(bidding.cpm)
                    "Waterfall wins with price $waterfallPriceText, Bidding $bidPriceText"
                } else {
                    val waterfallPriceText = CoreServices.formatForPrice.format(cpm)
                    "Waterfall wins with price $waterfallPriceText"
                }
                debugLog(message)
            }
            // The bidding side is told which waterfall agent won, then finishRequest reports the
            // load.
            biddingManager.notifyWinner(agent)
            finishRequest()
            return
        }

        debugLog("Bidding and Waterfall No Fill")

        // The highest error code among waterfall agents becomes the failure reason; 3 is used when
        // none is positive.
        var maxErrorCode = 0
        for (unit in waterfallManager.units) {
            // Waterfall units may be agents
            if (unit is MediationAgent)
                if (maxErrorCode < unit.errorCode) maxErrorCode = unit.errorCode
        }
        if (maxErrorCode > 0) {
            handleError(maxErrorCode)
        } else {
            handleError(3)
        }
    }

    @WorkerThread
    open fun finishRequest() {
        retryTask?.cancel()
        retryTask = null
        retryCount = 0

        // onLoaded is sent only once per success; states 1 and 3 suppress it. State becomes 1 even
        // when no manager is attached.
        if (state != 1 && state != 3) {
            state = 1

            val current = manager ?: return
            var node = current.listeners.getHead()
            var next: LinkedItemList.Node<AdManagerListener>?
            while (node != null) {
                next = node.getNext()
                try {
                    node.getValue().onLoaded(type)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                node = next
            }
        }
    }

    open fun handleError(errorCode: Int) {
        val current = manager ?: return

        // While a page is still held, a failed round is reported as loaded rather than failed; a
        // failure is only reported from the idle state 0.
        if (current.getLastPage() != null) {
            if (state != 1 && state != 3) {
                state = 1

                var node = manager?.listeners?.getHead()
                var next: LinkedItemList.Node<AdManagerListener>?
                while (node != null) {
                    next = node.getNext()
                    try {
                        node.getValue().onLoaded(type)
                    } catch (e: Throwable) {
                        Log.e("CAS", "From event", e)
                    }
                    node = next
                }
            }
        } else if (state == 0) {
            state = 2
            val reason = AdErrors.getMessage(errorCode)
            var node: LinkedItemList.Node<AdManagerListener>? = current.listeners.getHead()
            var next: LinkedItemList.Node<AdManagerListener>?

            while (node != null) {
                next = node.getNext()
                try {
                    node.getValue().onFailed(type, reason)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                node = next
            }
        }

        val settings = AdManagerBuilder.settings
        // Retries are scheduled only outside loadMode 5 and only when there is at least one unit
        // to retry.
        if (settings.loadMode != 5
            && (waterfallManager.units.isNotEmpty() || biddingManager.units.isNotEmpty())
        ) {
            retryTask?.cancel()

            // The delay grows with each attempt: a base no-fill delay of 20000 ms gives 2000 ms,
            // then 4000 ms, then 6000 ms.
            retryCount++
            val delay = AdErrors.getNoFillErrorDelay(settings) / 10 * retryCount

            debugLog("Wait of automatic request after $delay ms")
            // The task holds this request only through a WeakReference, so a pending retry does
            // not keep it alive; if it has been collected, the retry is dropped.
            val reference = WeakReference(this)
            retryTask = Threads.postOnBackgroundDelayed(delay) {
                val request = reference.get()
                if (request != null) {
                    request.debugLog("Automatic request retry ${request.retryCount}")
                    request.retryLoad()
                }
            }
        }
    }

    fun applyFloor(floor: Double) {
        // Only raises the floor: applying 0.5 and then 0.3 leaves 0.5.
        if (requestFloor < floor) {
            requestFloor = floor
            if (CoreServices.isDebugMode()) {
                val floorText = CoreServices.formatForPrice.format(floor)
                debugLog("Apply request floor $floorText")
            }
        }
    }

    fun notifyLoadFailed() {
        // State 3 is set unconditionally, so later finishRequest and handleError calls send no
        // onLoaded, and in loadMode 5 canRequest becomes false.
        state = 3
        val reason = AdErrors.getMessage(1001)
        val current = manager
        if (current != null) {
            var node = current.listeners.getHead()
            var next: LinkedItemList.Node<AdManagerListener>?
            while (node != null) {
                next = node.getNext()
                try {
                    node.getValue().onFailed(type, reason)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                node = next
            }
        }
    }

    fun notifyUnitLoaded(unit: PlacementAgent, event: Int) {
        eventsHandler?.onUnitEvent(unit, event)
    }

    fun takeBestUnit(pushBack: Boolean): MediationAgent? {
        val agent = waterfallManager.findReadyAgent()
        val bidding = biddingManager.findBestReady()

        // A bid wins only when its price is strictly above the ready waterfall agent's, with -1.0
        // standing in when no agent is ready. Its agent is unbound and the unit is reset so it can
        // bid again; a winning bid without an agent falls through to the waterfall.
        if (bidding != null && (agent?.cpm ?: -1.0) < bidding.cpm) {
            val bidAgent = bidding.agent
            if (bidAgent != null) {
                val manager = biddingManager
                bidding.unbind(bidAgent, manager)
                bidding.resetRequest()
                bidding.agent = null
                return bidAgent
            }
        }
        if (agent != null) {
            // With pushBack, the returned agent is handed to the waterfall's freeDetachedAgent
            // before being returned.
            if (pushBack)
                waterfallManager.freeDetachedAgent(agent)
            return agent
        }
        return null
    }

    open fun createRequest(data: RemoteSettings, floors: FloatArray): MediationRequest2 {
        // The new request shares this manager. It starts at once if this one was waiting on
        // initialization (state 4) or outside loadMode 5, and this one is released afterwards so
        // its retries stop.
        val nextRequest = MediationRequest2(adType, data, floors, extraParams)
        nextRequest.manager = manager
        if (state == 4 || AdManagerBuilder.settings.loadMode != 5) {
            nextRequest.startRequest()
        }
        release()
        return nextRequest
    }

    protected fun warning(message: String) {
        Log.println(Log.WARN, "CAS.AI", "$typeName: $message")
    }

    protected fun debugLog(message: String) {
        val tag = typeName
        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "$tag: $message")
        }
    }

    companion object {

        /**
         * Linear scan comparing each unit's network name.
         */
        private fun containsNetwork(list: ArrayList<BiddingUnit>, network: String): Boolean {
            for (unit in list) {
                if (unit.network == network) return true
            }
            return false
        }
    }
}
