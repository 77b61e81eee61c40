package com.fyber.offerwall

import android.os.Message
import ad.mediation.PlacementMetadata
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Observable
import java.util.concurrent.ExecutorService

/**
 * Observable that tracks whether a placement is ready and posts banner related events
 * to the test suite
 */
open class BaseBannerAdapter(
    val placementData: PlacementMetadata,
    val placementManager: PlacementManager
) : Observable() {

    var initialized = false

    /**
     * flag to indicate if the placement is currently ready
     */
    var ready = false

    var isLoading = false

    var isBannerShown = false

    var isFilled = false

    /**
     * Runs during construction, so a banner or already-ready placement flips ready to true here;
     * no observer can have been added yet, so that first notification reaches nobody.
     */
    init {
        updateReady()
    }

    /**
     * updates the banner adapter readiness and notifies the observers a change has taken place
     */
    fun updateReady() {
        val wasReady = ready
        // banners are always considered ready
        val adaptee = placementData.adType == Constants.AdType.BANNER || placementManager.adapter.isReady(placementData.adType, placementData.instanceId)
        ready = adaptee

        // Observers hear only actual transitions; calling this repeatedly with unchanged readiness
        // posts nothing.
        if (ready != wasReady) {
            setChanged()
            notifyObservers()
        }
    }

    /**
     * posts a [FetchFailure] to the [EventBus] so the test suite can process it
     *
     * @param reason the cause of the failed fetch
     */
    fun onFetchFailed(reason: FetchFailure) {
        val eventBusMain = EventBus.eventBusMainThread
        val event: Message = eventBusMain.obtainMessage(9)
        // The payload pairs the instance id with the failure so the receiver can tell which
        // placement failed.
        event.obj = Pair<String, FetchFailure>(this.placementData.instanceId, reason)
        eventBusMain.sendMessage(event)
    }

    /**
     * posts an Error to the [EventBus] so the test suite can process it
     *
     * @param cause the cause of the error
     */
    fun reportError(cause: String?) {
        var errorMessage = cause
        // Null and empty causes both become a fixed text, so the posted pair never carries an
        // empty message.
        if (errorMessage.isNullOrEmpty()) {
            errorMessage = "Unknown error"
        }
        val eventBusMain = EventBus.eventBusMainThread
        val event: Message = eventBusMain.obtainMessage(11)
        event.obj = Pair<String, String>(this.placementData.instanceId, errorMessage)
        eventBusMain.sendMessage(event)
    }

    /** The ad is no longer filled nor loading. */
    fun clearState() {
        isFilled = false
        isLoading = false
    }

    open fun fetch() = Unit

    open fun display() = Unit

    /**
     * Observable drops notifications unless the changed flag is set, so setting it here makes
     * every call reach observers; final keeps subclasses from skipping this.
     */
    final override fun notifyObservers() {
        setChanged()
        super.notifyObservers()
    }

    companion object {
        @JvmField
        val executor: ExecutorService = ServiceLocator.uiExecutor
        
        /**
         * posts a [WaterfallEvents.BannerStateType] to the [EventBus] so the test suite can process it
         *
         * @param stateType the new state of the banner adapter
         */
        @JvmStatic
        fun reportBannerState(stateType: WaterfallEvents.BannerStateType, placementMetadata: PlacementMetadata) {
            // Nothing is built or sent when no receiver is registered for code 16.
            if (EventBus.hasReceivers(16)) {
                val event = WaterfallEvents.WaterfallStatusEvent(
                    stateType,
                    placementMetadata.networkName,
                    placementMetadata.instanceId
                )
                val eventBusMain = EventBus.eventBusMainThread
                val message: Message = eventBusMain.obtainMessage(16)
                message.obj = event
                eventBusMain.sendMessage(message)
            }
        }
    }
}
