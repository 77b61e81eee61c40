/*
 * Runs the mediation waterfall for one ad type. Units are walked in order on a background thread.
 * For each one the adapter is found, initialized if needed and turned into an agent, and the first
 * agent that starts loading halts the walk until its callback. The index field is the shared
 * cursor: it equals units.size when a pass is done, and beginRequest resets it to 0. onLoaded
 * passes the agent's cpm to applyFloor and then finishes or moves to the next priority level,
 * while onFailed resumes the walk through run.
 */
package com.velvovik.internal.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInitListener
import com.velvovik.mediation.PlacementAgent
import com.velvovik.mediation.MediationNetwork
import com.velvovik.sdk.base.Threads
import ads.core.AdSize2
import ads.core.AdType
import sa.AdTypeException
import java.util.HashMap

internal class Waterfall(
    private val type: AdType,
    val units: Array<PlacementAgent>,
    private var priority: Int,
    private val controller: MediationRequest2
) : Runnable, MediationInitListener, MediationUnitRegistry, MediationAdView {

    /**
     * Keyed by network name. processAgent stores the loading agent, and the callbacks remove it
     * only if that same agent is still stored. Meanwhile, a different agent of the same network is
     * refused.
     */
    private val agents = HashMap<String, MediationAgent>()
    /**
     * Starts at units.size, so the waterfall counts as finished until beginRequest resets it.
     */
    private var index = units.size
    private val timer = RequestTimeoutTimer()

    override val adType: AdType
        get() = type

    override fun registerUnit(message: String, unit: PlacementAgent) {
        Log.println(
            Log.WARN,
            "CAS.AI",
            "${controller.typeName} Waterfall [${unit.networkInfo.identifier}] $message"
        )
    }

    override fun registerUnitWithFlag(message: String, unit: PlacementAgent, isSuccess: Boolean) {
        if (CoreServices.isDebugMode()) {
            Log.println(
                if (isSuccess) Log.VERBOSE else Log.DEBUG,
                "CAS.AI",
                "${controller.typeName} Waterfall [${unit.networkInfo.identifier}] $message"
            )
        }
    }

    /**
     * Called after every attempt on a unit, including from the finally block of processAgent, so
     * the controller hears each status.
     */
    override fun unregisterUnit(unit: PlacementAgent) {
        controller.notifyUnitLoaded(unit, 2)

        if (unit.statusCode == 8) {
            controller.startRequest()
        }
    }

    /**
     * If the walk was still mid-pass (index below size), it is ended and handed to processNext.
     * Otherwise the pass had already ended and the controller is told to finish.
     */
    override fun onLoaded(agent: MediationAgent) {
        if (agents.isNotEmpty()) {
            val key = agent.networkInfo.network
            if (agents[key] == agent) {
                agents.remove(key)
            }
        }
        // The timer is cancelled only when it tracks this agent, so a late callback from another
        // agent leaves the current timeout running.
        if (timer.isPendingFor(agent)) {
            timer.cancel()
        }
        controller.applyFloor(agent.cpm)

        if (index < units.size) {
            index = units.size
            processNext(controller)
        } else {
            controller.finishRequest()
        }
    }

    /**
     * A failure resumes the walk through run only when it belongs to the timed agent. Failures of
     * other agents just free their map slot.
     */
    override fun onFailed(agent: MediationAgent) {
        if (agents.isNotEmpty()) {
            val key = agent.networkInfo.network
            if (agents[key] == agent) {
                agents.remove(key)
            }
        }

        if (timer.isPendingFor(agent)) {
            timer.cancel()

            run()
        }
    }

    override val adSize: AdSize2?
        get() = controller.extraParams

    override val context: Context?
        get() = controller.context

    /**
     * Builds a new agent in the same slot from its network's adapter, then reports that slot. An
     * agent not found in units is only logged.
     */
    fun freeDetachedAgent(agent: MediationAgent) {
        val index = units.indexOf(agent)
        if (index < 0) {
            registerUnit("Try Free detached agent from waterfall", agent)
            return
        }

        createAgent(index, CoreServices.findAdapter(agent.networkInfo.network))
        unregisterUnit(units[index])
    }

    @WorkerThread
    private fun createAgent(unitIndex: Int, adapter: MediationNetwork?) {
        val unit = units[unitIndex]
        if (adapter == null) {
            registerUnit("Try create agent with lost adapter", unit)
            return
        }

        val controller = controller
        try {
            val agent = when (type.toBitFlag()) {
                1 -> adapter.initBanner(
                    unit.networkInfo, controller.extraParams!!
                )
                2 -> adapter.initInterstitial(unit.networkInfo)
                4 -> adapter.initRewarded(unit.networkInfo)
                else -> throw AdTypeException()
            } ?: throw AdTypeException()
            agent.loadListener = this
            agent.log("Agent created", true)
            agent.initManager(this, unit.cpm, unit.networkInfo)
            units[unitIndex] = agent
        } catch (e: AdTypeException) {
            registerUnitWithFlag("Create for not supported format", unit, false)
            unit.error = "Format not supported"
            unit.statusCode = 6
        } catch (e: ActivityNotFoundException) {
            registerUnitWithFlag("Init Agent delayed: $e", unit, false)
            unit.error = "Wait of Activity"
            unit.statusCode = 1
        } catch (e: Throwable) {
            unit.error = e.localizedMessage ?: ""
            registerUnit("Create failed: ${unit.error}", unit)
            unit.statusCode = 6
        }
        // The settings cache is dropped after every attempt, so the next read parses the settings
        // string again.
        unit.networkInfo.resetSettingsCache()
    }

    @WorkerThread
    fun releaseAgents() {
        timer.cancel()
        for (unit in units) {
            if (unit is MediationAgent) {
                unit.manager = null
                unit.loadListener = null
                unit.safeDisposeAd()
            }
        }
        index = units.size
    }

    /**
     * A finished waterfall restarts at index 0. A running one only passes the cpm of a ready agent
     * to applyFloor. In both cases run is posted to a background thread.
     */
    fun beginRequest(controller: MediationRequest2) {
        if (isFinished()) {
            index = 0
            if (CoreServices.isDebugMode()) {
                Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    "${this.controller.typeName} Waterfall: Begin request with priority $priority"
                )
            }
        } else {
            findReadyAgent()?.run {
                controller.applyFloor(cpm)
            }
        }

        Threads.postOnBackground(this)
    }

    /**
     * Returns the first cached agent in unit order, skipping agents that may not show while
     * offline.
     */
    fun findReadyAgent(): MediationAgent? {
        val isConnected = CoreServices.isConnected()
        for (unit in units) {
            if (unit is MediationAgent && unit.isAdCached()) {
                if (!isConnected && !unit.isShowWithoutNetwork) {
                    unit.log("Ready but show are not allowed without network connection")
                    continue
                }
                return unit
            }
        }
        return null
    }

    fun isFinished(): Boolean {
        return index >= units.size
    }

    /**
     * The adapter's init has ended, and index was not advanced, so the walk retries the unit that
     * waited.
     */
    override fun onMediationInitialized(wrapper: MediationNetwork) {
        run()
    }

    @WorkerThread
    private fun processNext(controller: MediationRequest2) {
        // Prints one character per unit status. For example, three units with status 0 and cached,
        // status 3 and status 8 print "+->".
        if (CoreServices.isDebugMode() && units.isNotEmpty()) {
            Log.v(
                "CAS.AI",
                StringBuilder().also {
                    it.append("${this.controller.typeName} Waterfall:")
                    for (unit in units) {
                        it.append(
                            when (unit.statusCode) {
                                0 -> if (unit.isAdCached()) '+' else '*'
                                1,
                                6 -> '_'
                                2 -> '~'
                                3 -> '-'
                                4 -> 'T'
                                7,
                                8 -> '>'
                                else -> '?'
                            }
                        )
                    }
                }.toString()
            )
        }

        // Each pass admits units with level at least priority. Starting at priority 2, passes run
        // at 2, 1 and 0, and the controller then selects the winner. A cached ad finishes the
        // request early.
        if (priority > 0) {
            priority--
            if (findReadyAgent() != null) {
                controller.finishRequest()
            }
            beginRequest(controller)
        } else {
            controller.selectWinner()
        }
    }

    /**
     * Returns true when the walk should wait on this agent: it is at status 2, served from cache,
     * or now loading. False moves on to the next unit. An exception reports a failure and returns
     * false, and the finally block reports the unit in every case.
     */
    private fun processAgent(agent: MediationAgent): Boolean {
        try {
            if (agent.statusCode == 2) {
                return true
            }
            if (!agent.isRequestAllowed()) {
                return false
            }
            if (agent.contentListener != null) {
                agent.error = "Agent still visible"
                return false
            }
            if (agent.isAdCached()) {
                agent.onRequestSuccess()
                return true
            }

            // Only one agent per network may load at a time. If a different agent is already in
            // the map, this one is skipped.
            val key = agent.networkInfo.network
            val oldAgent = agents[key]
            if (oldAgent != null && oldAgent != agent) {
                agent.error = "Another is already processed"
                return false
            }
            agent.log("Begin request", true)
            agents[key] = agent
            timer.startTimer(agent)
            return true
        } catch (e: Throwable) {
            agent.onRequestFailed(e.toString(), 0, 360000)
        } finally {
            unregisterUnit(agent)
        }
        return false
    }

    @WorkerThread
    override fun run() {
        // A postponed run returns without moving the index, so a later run resumes at the same
        // unit.
        if (CoreServices.shouldPostpone(this)) {
            if (CoreServices.isDebugMode()) {
                Log.println(
                    Log.VERBOSE,
                    "CAS.AI",
                    "${controller.typeName} Waterfall: Request was postponed"
                )
            }
            return
        }

        while (index < units.size) {
            val unit = units[index]
            // Units below the current priority are skipped; for example, level 1 is skipped while
            // priority is 2.
            if (unit.networkInfo.level < priority) {
                index++
                continue
            }

            // Skip if not match floor price
            val floor = controller.requestFloor
            // The first unit below a positive floor ends the whole pass, not just that unit.
            if (floor > 0.0 && unit.cpm < floor) {
                registerUnitWithFlag("Skipped with floor $floor", unit, false)

                // Finish request
                index = units.size
                processNext(controller)
                return
            }

            val currentIndex = index
            val adapter = CoreServices.findAdapter(unit.networkInfo.network)
            var notReadyYet = false
            // A missing adapter sets status 5. An init error is only recorded, and the unit still
            // goes on.
            if (adapter == null) {
                unit.error = "Adapter not found"
                unit.statusCode = 5
            } else if (!adapter.isInitialized()) {
                val error = adapter.errorMessage
                if (error == null) {
                    notReadyYet = true
                    unit.error = "Initializing"
                    adapter.initialize(this)
                } else {
                    unit.error = error
                }
            }

            // While its adapter initializes, the walk stops without advancing, and
            // onMediationInitialized calls run to retry this unit.
            if (notReadyYet) {
                unregisterUnit(unit)
                return
            }
            // Units at status 1, such as a new StubUnit, get an agent built into their slot.
            if (unit.statusCode == 1) {
                createAgent(currentIndex, adapter)
            }
            // A slot that is still not an agent is reported and skipped. An agent that
            // processAgent accepts halts the walk until its callback.
            val agent = units[currentIndex] as? MediationAgent
            if (agent == null) {
                unregisterUnit(unit)
            } else if (processAgent(agent)) {
                return
            }
            index++
        }
        // The index has passed every unit with no agent to wait on, so the pass ends.
        processNext(controller)
    }

}
