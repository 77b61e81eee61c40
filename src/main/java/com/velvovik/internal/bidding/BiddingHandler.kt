/*
 * Coordinates one bidding round for a single ad type. requestBid creates a BiddingRequestTask and
 * posts it to a background thread; the task walks the units and reports back through onTaskDone,
 * onUnitBidLost or onBidUnactual until the controller picks a winner. notifyWin sends that winner
 * a win notice with a computed clearing price, and fixed-price winners go straight to
 * loadWinnerContent, which binds an agent and may start the timeout timer. The agent's onLoaded or
 * onFailed callback cancels the timer and either finishes the request with loss notices or records
 * the failure and restarts the controller. currentTask and the timer together decide isIdle, and
 * destroy releases both along with every unit's agent.
 */
package com.velvovik.internal.bidding

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import ads.core.AdSize2
import ads.core.AdType
import com.velvovik.internal.mediation.MediationAdView
import com.velvovik.internal.mediation.MediationRequest2
import com.velvovik.internal.mediation.MediationUnitRegistry
import com.velvovik.internal.mediation.RequestTimeoutTimer
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.PlacementAgent
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.Threads

/**
 * Also acts as the comparator that BiddingRequestTask uses to order units by descending
 * sortingCpm.
 */
internal class BiddingHandler(
    private val type: AdType,
    val units: Array<BiddingUnit>,
    val controller: MediationRequest2
) : MediationUnitRegistry, MediationAdView, Comparator<BiddingUnit> {

    fun getTitle() = controller.typeName + " Bidding"

    /**
     * Timeout for the winner's content load. While it runs, isIdle is false; onLoaded, onFailed
     * and destroy cancel it.
     */
    private val job = RequestTimeoutTimer()
    /**
     * The round currently in flight. onTaskDone ignores any task that is not this one.
     */
    private var currentTask: BiddingRequestTask? = null

    override val adType: AdType
        get() = type

    override val adSize: AdSize2?
        get() = controller.extraParams

    override val context: Context?
        get() = controller.context

    override fun registerUnit(message: String, unit: PlacementAgent) {
        // Logs at WARN whether or not debug mode is on, unlike registerUnitWithFlag.
        Log.println(Log.WARN, "CAS.AI", getTitle() + " [${unit.network}] " + message)
    }

    override fun registerUnitWithFlag(
        message: String,
        unit: PlacementAgent,
        disabled: Boolean
    ) {
        // Silent outside debug mode. The disabled flag picks VERBOSE instead of DEBUG.
        if (!CoreServices.isDebugMode()) return
        Log.println(
            if (disabled) Log.VERBOSE else Log.DEBUG,
            "CAS.AI",
            getTitle() + " [${unit.network}] " + message
        )
    }

    override fun unregisterUnit(unit: PlacementAgent) {
        // Reports the unit to the controller with status 1. BiddingRequestTask calls this from a
        // finally block for each unit that enters its try.
        controller.notifyUnitLoaded(unit, 1)
    }

    @WorkerThread
    fun onTaskDone(task: BiddingRequestTask) {
        // Only the current task may end the round. Any other task only logs the mismatch.
        if (task == currentTask) {
            currentTask = null
            controller.selectWinner()
        } else {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", "${getTitle()}: Request Task mismatch")
            }
        }
    }

    @WorkerThread
    fun requestBid(controller: MediationRequest2) {
        // When idle, a new task is created. Otherwise the running round is left alone and the
        // floor is raised to the best cached bid.
        if (isIdle) {
            if (units.isEmpty()) {
                if (CoreServices.isDebugMode()) {
                    Log.println(Log.VERBOSE, "CAS.AI", "${getTitle()}: Skip empty request")
                }
                return
            }
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", "${getTitle()}: Begin request")
            }
            // Falls back to the service context when the controller has none.
            currentTask = BiddingRequestTask(this, controller.context ?: CoreServices.getContextService().getContext())
        } else {
            findBestCached()?.let {
                controller.applyFloor(it.cpm)
            }
        }
        // Posts in both branches, so a busy call re-runs the existing task, and its run returns
        // early while the bidder is active. If only the timer is active, currentTask is null and
        // nothing is posted.
        currentTask?.let {
            Threads.postOnBackground(it)
        }
    }

    @WorkerThread
    fun notifyWinner(winner: MediationAgent) {
        // Sends loss notices to the units with reason 103, quoting the winning agent's price and
        // network.
        BidNotifier(this, null, 103, winner.cpm, winner.network)
            .sendLossNotices(units)
    }

    @WorkerThread
    fun loadWinnerContent(winner: BiddingUnit) {
        try {
            // Reuses the unit's agent or creates one. Either way, this handler becomes its load
            // listener, so onLoaded or onFailed come back here.
            val agent: MediationAgent = winner.agent ?: winner.createAgent()
            winner.bindAgent(agent, this)
            agent.loadListener = this
            when {
                // Status 2 is the case logged as waiting: no timer is started and the listener
                // callback is awaited.
                agent.statusCode == 2 -> {
                    if (CoreServices.isDebugMode()) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            getTitle() + " [${winner.network}] Wait of Ad content loaded"
                        )
                    }
                }
                agent.isAdCached() -> {
                    if (CoreServices.isDebugMode()) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            getTitle() + " [${winner.network}] Ready to present Ad content"
                        )
                    }
                    // Already cached content finishes the round at once through onLoaded.
                    onLoaded(agent)
                }
                else -> {
                    if (CoreServices.isDebugMode()) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            getTitle() + " [${winner.network}] Begin load Ad content"
                        )
                    }
                    // A fresh load starts the timeout, and isIdle stays false until it is
                    // cancelled.
                    job.startTimer(agent)
                }
            }
        } catch (e: Throwable) {
            // Any throw marks the winner failed with the same 360_000 argument used elsewhere,
            // reports it with status 1 and restarts the controller's request.
            registerUnit("Load content failed: $e", winner)
            winner.onRequestFailed(e.toString(), 0, 360_000)
            controller.notifyUnitLoaded(winner, 1)
            controller.startRequest()
        }
    }

    @WorkerThread
    fun notifyWin(winner: BiddingUnit, runnerUp: MediationAgent?) {
        // Fixed-price units skip the clearing-price calculation and the win notice.
        if (winner.isFixedPrice) {
            loadWinnerContent(winner)
            return
        }
        var clearingPrice = 0.0
        var createdBy = ""

        runnerUp?.let {
            createdBy = it.network
            val min = it.cpm
            val max = winner.cpm
            // Starts 10% of the way from the runner-up's price up to the winner's. For example, a
            // runner-up at 1.0 and a winner at 2.0 give 1.1.
            clearingPrice = min + (max - min) * 0.1
        }
        // The clearing price is the highest other bid that is still below the winner
        units.forEach {
            // The strict bounds skip ties with the winner and bids at or below the current price.
            // For example, winner 2.0, start 1.1 and others at 1.5 and 1.8 give 1.8.
            if (it != winner && clearingPrice < it.cpm && it.cpm < winner.cpm) {
                clearingPrice = it.cpm
                createdBy = it.network
            }
        }
        // Falls back to 80% of the winner's price (2.0 gives 1.6) when neither a runner-up nor a
        // lower bid raised the price.
        if (clearingPrice < 0.0001) clearingPrice = winner.cpm * 0.8
        if (CoreServices.isDebugMode()) {
            Log.println(
                Log.VERBOSE,
                "CAS.AI",
                getTitle() + " [${winner.network}] Send Win notice, clearing price: ${CoreServices.formatForPrice
                    .format(clearingPrice)}"
            )
        }

        // Win notice with reason 0. createdBy stays empty only when no runner-up or lower bid was
        // found.
        BidNotifier(this, winner, 0, clearingPrice, createdBy)
            .sendNotice(winner)
    }

    @WorkerThread
    fun destroy() {
        // Detaches the task before anything else, so a task that is already posted finds no
        // manager and returns from run without calling back.
        job.cancel()
        currentTask?.let {
            it.clearManager()
            currentTask = null
        }
        units.forEach {
            val agent = it.agent
            // Unhooks the agent from this handler before disposing of it and removes it from the
            // unit. release runs on every unit, with or without an agent.
            if (agent != null) {
                agent.manager = null
                agent.loadListener = null
                agent.safeDisposeAd()
                it.agent = null
            }
            it.release()
        }
    }

    @WorkerThread
    fun onBidUnactual(unit: BiddingUnit) {
        // A stale bid is reported to the controller first. Then the running task, if any, may
        // cancel its pending call and re-run.
        unregisterUnit(unit)
        currentTask?.onUnitStale(unit)
    }

    @WorkerThread
    fun onUnitBidLost(unit: BiddingUnit) {
        // With a task running, the lost bid feeds back into it. Without one, its price becomes the
        // floor and the controller picks a winner at once.
        controller.notifyUnitLoaded(unit, 1)
        val task = currentTask
        if (task != null) {
            task.onBidReceived(unit)
        } else {
            controller.applyFloor(unit.cpm)
            controller.selectWinner()
        }
    }

    /**
     * Like findBestCached, but the agent must also hold content, and when offline it must allow
     * showing without a network.
     */
    fun findBestReady(): BiddingUnit? {
        var best: BiddingUnit? = null
        val isConnected = CoreServices.isConnected()
        for (i in units) {
            if (i.isAdCached() && (best == null || best.cpm <= i.cpm)) {
                val agent = i.agent
                if (agent != null && agent.isAdCached()) {
                    if (isConnected || agent.isShowWithoutNetwork) best = i
                    else agent.log("Ready but show are not allowed without network connection")
                }
            }
        }
        return best
    }

    fun findBestCached(): BiddingUnit? {
        var best: BiddingUnit? = null
        for (i in units) {
            // Because of <=, the last of several equally priced cached units wins.
            if (i.isAdCached() && (best == null || best.cpm <= i.cpm)) {
                best = i
            }
        }
        return best
    }

    @WorkerThread
    override fun onLoaded(agent: MediationAgent) {
        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", getTitle() + " [" + agent.network + "] Winner content loaded")
        }

        // Stops the timeout and clears the listener before acting on the result.
        job.cancel()
        agent.loadListener = null

        // If no unit holds this agent, loss notices are skipped but the request still finishes.
        val index = units.indexOfFirst { it.agent == agent }
        if (index >= 0) {
            val winner = units[index]
            // Loss notices use reason 102 and quote the winner's own price.
            BidNotifier(this, winner, 102, winner.cpm, winner.network)
                .sendLossNotices(units)
        }
        controller.finishRequest()
    }

    @WorkerThread
    override fun onFailed(agent: MediationAgent) {
        val error = agent.error
        if (CoreServices.isDebugMode()) {
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                getTitle() + " [${agent.network}] Winner content failed to load: $error"
            )
        }

        job.cancel()
        agent.loadListener = null

        val index = units.indexOfFirst { it.agent == agent }
        if (index >= 0) {
            val winner = units[index]
            // Status 4 goes down the timeout path, with the unit taking over as the agent's
            // listener. Any other status records the error and code.
            if (agent.statusCode == 4) {
                agent.loadListener = winner
                winner.onRequestTimeout()
            } else winner.onRequestFailed(error, agent.errorCode, 360_000)
        }
        // The controller's request restarts whether or not a matching unit was found.
        controller.startRequest()
    }

    /**
     * The arguments are swapped to sort in descending order, so 2.0 sorts before 1.5.
     */
    override fun compare(a: BiddingUnit, b: BiddingUnit): Int = b.sortingCpm.compareTo(a.sortingCpm)

    /**
     * A new round can start only when no task is running and the load timer is inactive.
     */
    val isIdle: Boolean
        get() = currentTask == null
                && !job.isActive()
}
