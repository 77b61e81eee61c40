/*
 * Keeps one shared, read-only view of the mediation placements, rebuilt from placement events. A
 * listener registered on the shared executor turns each event that carries all variants into
 * placements, ad units and line items grouped by instance type, with each network's icon taken
 * from the adapter pool. The first such event also snapshots the pool's adapters and completes a
 * future. Each such event then sends a placements-ready message to the main-thread event bus
 * handler.
 */
package com.fyber.offerwall

import android.os.Handler
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import mediation.LineItemState
import mediation.NetworkTypeMapper
import mediation.TestSuiteAdUnit
import ad.mediation.TestSuitePlacement
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * The constructor is private, so getInstance is the only way in; creating the instance also
 * registers the placement listener.
 */
class PlacementManager2 private constructor() {
    private val adapterPool: AdapterPool = ServiceLocator.adapterPool
    private val mainThreadHandler: Handler = EventBus.eventBusMainThread
    private val executor: ScheduledThreadPoolExecutor = ServiceLocator.executor

    private var adapters: List<NetworkAdapter> = emptyList()
    val networkAdapters: List<NetworkAdapter> get() = adapters
    /**
     * Completes once, on the first event that carries all variants; after that, networkAdapters
     * holds the snapshot.
     */
    private val readyFuture = SettableFuture.create<Void>()

    private var _placements: List<TestSuitePlacement> = emptyList<TestSuitePlacement>()
        private set

    val placements: List<TestSuitePlacement> get() = _placements

    init {
        val placementsHandler = ServiceLocator.placementsHandler
        // The listener runs on executor threads, so _placements is written there while callers may
        // read it from other threads.
        placementsHandler.addPlacementsListener(executor, ::onPlacementChange)
    }

    /**
     * Returns null for a null or unknown name; if two placements share a name, the first in list
     * order wins.
     */
    fun getPlacement(name: String?): TestSuitePlacement? {
        if (name == null) return null
        return _placements.find { it.name == name }
    }

    private fun onPlacementChange(event: IPlacementsHandler.PlacementChangeEvent) {
        // Events without allVariants are ignored, and the previous placement list stays in place.
        if (event.allVariants) {
            val testSuitePlacements = event.placements.values
                .map { placement ->
                    val placementAdUnits = placement.getAdUnits().map { adUnit ->
                        val instances = adUnit.networkModels.map { instance ->
                            Logger.debug("trying to get adapter for instance with network name: ${instance.getName()}")
                            // The lookup holds the pool's lock. A null adapter makes the line item
                            // fall back to the warning icon.
                            val adapter = synchronized(adapterPool) { adapterPool.getAdapter(instance.getName(), true) }

                            return@map LineItemState(
                                instanceId = instance.getInstanceId(),
                                networkName = instance.getName(),
                                logo = adapter?.iconResource ?: R.drawable.fb_ic_warning,
                                price = instance.pricingValue,
                                minPrice = instance.minPrice,
                                maxPrice = instance.maxPrice,
                                status = when {
                                    // Status is set only at build time: idle instances start as
                                    // IDLE and every other instance as NOT_REQUESTED.
                                    instance.isIdle() -> LineItemStatus.IDLE
                                    else -> LineItemStatus.NOT_REQUESTED
                                },
                                // the mapper yields the position of the instance's network type
                                type = when (NetworkTypeMapper.code(instance.instanceType)) {
                                    // Codes 0 to 3 map in order to the four instance types. Any
                                    // other code throws, which ends this event before _placements
                                    // is replaced.
                                    0 -> InstanceType.TRADITIONAL
                                    1 -> InstanceType.PROGRAMMATIC
                                    2 -> InstanceType.MARKETPLACE
                                    3 -> InstanceType.NON_TRADITIONAL
                                    else -> throw NoWhenBranchMatchedException()
                                }
                            )
                        }
                            .groupBy { it.type }
                            .mapValues { it.value }

                        // A type with no instances has no groupBy key, so orEmpty gives an empty
                        // list. For example, instances with codes 0, 1 and 1 give one waterfall
                        // item and three programmatic items, counting the added marketplace item.
                        // Instances of type MARKETPLACE are put in none of the three lists.
                        TestSuiteAdUnit(
                            id = adUnit.id,
                            name = adUnit.name,
                            waterfallLineItems = instances[InstanceType.TRADITIONAL].orEmpty(),
                            // the marketplace itself is always listed after the programmatic instances
                            programmaticLineItems = instances[InstanceType.PROGRAMMATIC].orEmpty().plus(
                                LineItemState(
                                    instanceId = placement.getName(),
                                    networkName = Network.FYBERMARKETPLACE.canonicalName,
                                    logo = R.drawable.fb_dt_turbine,
                                    price = 0.0,
                                    minPrice = 0.0,
                                    maxPrice = 0.0,
                                    status = LineItemStatus.IDLE,
                                    type = InstanceType.MARKETPLACE
                                )
                            ),
                            nonTraditionalLineItems = instances[InstanceType.NON_TRADITIONAL].orEmpty()
                        )
                    }

                    // One entry is built per placement, in the order of the event map's values.
                    TestSuitePlacement(
                        name = placement.getName(),
                        id = placement.getId(),
                        adType = placement.getAdType(),
                        adUnits = placementAdUnits,
                        isMrec = placement.isMrec()
                    )
                }

            // The whole list reference is swapped, so getPlacement sees either the old list or the
            // new one, never a partial one.
            _placements = testSuitePlacements

            // The first complete event also records the adapters and completes the future; every
            // complete event posts a ready message to the main thread.
            if (!readyFuture.isDone) {
                // Taken only once, so adapters added to the pool later do not show up in
                // networkAdapters.
                adapters = adapterPool.all
                readyFuture.set(null)
            }
            postReadyNotification()
        }
    }

    private fun postReadyNotification() {
        Runnable {
            val message = mainThreadHandler.obtainMessage(EventBus.Events.PLACEMENTS_READY)
            mainThreadHandler.sendMessage(message)
        }.apply {
            // The only caller sets the future first, so the message is sent at once on the
            // executor thread. The listener branch would defer it until the future completes.
            if (readyFuture.isDone)
                run()
            else
                readyFuture.addListener(this, executor)
        }
    }

    companion object {
        /**
         * Created on the first getInstance call. Until the first complete event arrives,
         * placements stays empty.
         */
        private val instanceLazy = lazy { PlacementManager2() }

        @JvmStatic
        @Synchronized
        fun getInstance(): PlacementManager2 = instanceLazy.value
    }
}
