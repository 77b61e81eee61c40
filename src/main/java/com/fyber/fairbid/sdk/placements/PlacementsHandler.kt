package com.fyber.fairbid.sdk.placements

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.offerwall.AdRequestInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * The app's placements from the config, and each placement's last request result while its fill
 * waits to be shown.
 */
class PlacementsHandler : IPlacementsHandler {
    /**
     * Volatile so readers see a newly set map at once. This class only replaces the map and never
     * changes it in place.
     */
    @Volatile
    private var placements: Map<Int, Placement> = emptyMap()
    /**
     * Keyed by ad type and placementIndex (the placement id by default), so one id under two ad
     * types keeps two results.
     */
    private val auditResults = ConcurrentHashMap<Pair<Constants.AdType, Int>, AdRequestInfo>()

    private val changes = EventStream.create<IPlacementsHandler.PlacementChangeEvent>()

    fun setPlacements(placements: Map<Int, Placement>) {
        // Locking on changes keeps each swap together with its event, so listeners get the maps in
        // the order they were set.
        synchronized(changes) {
            this.placements = placements
            changes.sendEvent(IPlacementsHandler.PlacementChangeEvent(placements, true))
        }
    }

    override fun getPlacements(): Map<Int, Placement> = placements

    override fun addPlacementsListener(executor: Executor, listener: EventStream.EventListener<IPlacementsHandler.PlacementChangeEvent>) {
        changes.addListener(listener, executor)
    }

    override fun removePlacementsListener(listener: EventStream.EventListener<IPlacementsHandler.PlacementChangeEvent>) =
        changes.removeListener(listener)

    /**
     * An unknown id gives DUMMY_PLACEMENT, never null.
     */
    fun getPlacementForId(placementId: Int): Placement = placements[placementId] ?: Placement.DUMMY_PLACEMENT

    /** Keeps a request result that has a fill. */
    fun cacheAuditResult(result: AdRequestInfo) {
        // A result without a fill is dropped and leaves any earlier fill in place. A later fill
        // replaces the earlier one.
        if (result.hasFill) auditResults[result.adType to result.placementIndex] = result
    }

    /** The placement's fill waiting to be shown, as a request's future, or null. */
    fun getAuditResultFuture(placementId: Int, adType: Constants.AdType): SettableFuture<AdRequestInfo>? =
        auditResults[adType to placementId]?.let { SettableFuture.create<AdRequestInfo>().apply { set(it) } }

    /** The placement's fill waiting to be shown, or null. */
    fun getAuditResultImmediately(adType: Constants.AdType, placementId: Int): AdRequestInfo? = auditResults[adType to placementId]

    /** Takes out the ad type's fills that their network can no longer show (another show may use them up). */
    fun removeInvalidatedFills(adType: Constants.AdType): List<AdRequestInfo> {
        // A fill is taken out only when it has a network result whose adapter says it is not
        // ready. A fill with no network result stays.
        val invalidated = auditResults.filter { (key, info) ->
            key.first == adType && info.networkResult?.let { !it.networkAdapter.isReady(adType, it.networkModel.instanceId) } == true
        }
        // Removed after filtering: filter builds its own map, so the concurrent map is not changed
        // while it is walked.
        invalidated.keys.forEach { auditResults.remove(it) }
        return invalidated.values.toList()
    }

    fun removeCachedPlacement(placementId: Int, adType: Constants.AdType) {
        auditResults.remove(adType to placementId)
    }
}
