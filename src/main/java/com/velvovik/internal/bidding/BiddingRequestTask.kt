/*
 * Walks a handler's bidding units from highest to lowest sortingCpm, one pass per run on a
 * background thread. Each pass starts at most one bid call or network initialization, then pauses.
 * The callbacks onBidReceived, onUnitStale and onMediationInitialized post run again, so the walk
 * restarts from the top and passes over units that are delayed or already hold a bid. clearManager
 * empties the handler reference, after which run does nothing. When a pass reaches the end without
 * pausing, the debug log is flushed and the handler's onTaskDone is called.
 */
package com.velvovik.internal.bidding

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.MediationInitListener
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.Threads
import java.lang.ref.WeakReference

internal class BiddingRequestTask(
    manager: BiddingHandler,
    context: Context
) : Runnable, MediationInitListener {

    /**
     * Set to null by clearManager, so every use goes through a null check.
     */
    private var manager by WeakHolder(manager)
    private val bidder = OpenRtbRequestBuilder(context, manager.adSize)
    private val logRequest = StringBuilder()
    /**
     * A new list sorted by the handler's comparator when the task is created.
     */
    private val units: List<BiddingUnit> = manager.units
        .sortedWith(manager)

    /**
     * Prints and clears the collected unit lines only in debug mode. Outside debug mode, logUnit
     * appends nothing either.
     */
    private fun flushLog(handler: BiddingHandler) {
        if (!CoreServices.isDebugMode()) return
        Log.println(Log.VERBOSE, "CAS.AI", handler.getTitle() + ": " + logRequest.toString())
        logRequest.clear()
    }

    private fun logUnit(unit: BiddingUnit, status: String?) {
        if (!CoreServices.isDebugMode()) return
        logRequest.append("├── ").append(unit.networkInfo.identifier)
            .append(": ").append(status)
            .append('\n')
    }

    fun clearManager() {
        manager = null
    }

    @WorkerThread
    fun onUnitStale(unit: BiddingUnit) {
        // Re-posts run, then cancels the pending call only if it belongs to this unit. Otherwise
        // the bidder stays active and the re-posted run returns early.
        Threads.postOnBackground(this)
        if (bidder.isPendingFor(unit)) {
            bidder.cancel()
        } else {
            manager?.let {
                if (CoreServices.isDebugMode()) {
                    Log.println(Log.VERBOSE, "CAS.AI", it.getTitle() + " [${unit.network}] Bid response is not actual")
                }
            }
        }
    }

    @WorkerThread
    fun onBidReceived(unit: BiddingUnit) {
        val cpm = unit.cpm
        // Raises the floor to this bid's price before re-posting run.
        manager?.controller?.applyFloor(cpm)

        Threads.postOnBackground(this)
        if (bidder.isPendingFor(unit)) {
            bidder.cancel()
        } else {
            manager?.let {
                if (CoreServices.isDebugMode()) {
                    Log.println(Log.VERBOSE, "CAS.AI", it.getTitle() + " [${unit.network}] Bid response is not actual")
                }
            }
        }
    }

    @WorkerThread
    override fun onMediationInitialized(wrapper: MediationNetwork) {
        // The next pass sees the adapter as either initialized or holding an error.
        Threads.postOnBackground(this)
    }

    @WorkerThread
    override fun run() {
        val handler = manager ?: return
        // A postponed run returns without touching any unit or calling onTaskDone.
        if (CoreServices.shouldPostpone(this)) {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", handler.getTitle() + ": Flow was postponed.")
            }
            return
        }
        // Allows one bid call at a time: posts that arrive while the bidder is busy are dropped.
        if (bidder.isActive()) {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.VERBOSE, "CAS.AI", handler.getTitle() + ": Flow is already running")
            }
            return
        }

        if (CoreServices.isDebugMode()) {
            logRequest.append("Flow state").append('\n')
        }
        units.forEach { unit ->
            if (unit.statusCode == 2) {
                logUnit(unit, "[PAUSED] Wait of bid response")
                flushLog(handler)
                return
            } else if (!unit.isRequestAllowed()) {
                logUnit(unit, "Delay has not yet passed")
            } else if (!unit.isAdCached()) {
                try {
                    val adapter = CoreServices.findAdapter(unit.network)
                    when {
                        adapter == null -> {
                            unit.error = "Adapter not found"
                            logUnit(unit, unit.error)
                            // Moves on to the next unit. The `finally` below still
                            // reports the unit.
                            return@forEach
                        }
                        adapter.isInitialized() -> {
                            logUnit(unit, "[PAUSED] Begin call bid")
                            flushLog(handler)
                            unit.manager = handler
                            // Gives the unit the handler as its manager, requests the bid at the
                            // controller's current floor and pauses.
                            val floor = handler.controller.requestFloor
                            bidder.requestBid(unit, floor)
                            return
                        }
                        else -> {
                            val error = adapter.errorMessage
                            // With no error recorded, the unit gets status 1 and this task becomes
                            // the initialization listener.
                            if (error == null) {
                                logUnit(unit, "[PAUSED] Wait of initialize network")
                                flushLog(handler)
                                unit.error = "Initialize"
                                unit.statusCode = 1
                                adapter.initialize(this)
                                return
                            } else {
                                // A known initialization error skips the unit, and the walk goes
                                // on.
                                logUnit(unit, "Initialization error: $error")
                                unit.error = error
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // A throw marks the unit failed, and the walk continues with the next unit.
                    unit.onRequestFailed(e.toString(), 0, 360_000)
                } finally {
                    // Also runs on the pausing returns above, so each unit that entered the try is
                    // reported to the controller.
                    handler.unregisterUnit(unit)
                }
            } else {
                logUnit(unit, "Bid already received")
                val cpm = unit.cpm
                manager?.controller?.applyFloor(cpm)
            }
        }
        // Reached only when no unit paused the walk.
        flushLog(handler)
        handler.onTaskDone(this)
    }
}
