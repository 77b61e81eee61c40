/*
 * Loads and shows one banner placement and keeps its state current for observers. loadBanner
 * fetches with banner options, onFetchResult shows the ad when the fetch succeeds, and
 * onBannerDisplayResult keeps the resulting banner and reports the fill state. Both callbacks run
 * on BaseBannerAdapter.executor. isLoading stays true from loadBanner until the fetch or display
 * outcome is known, and each change is followed by notifyObservers. destroyBanner tears down the
 * kept banner and resets all flags.
 */
package com.fyber.offerwall

import android.view.ViewGroup
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import ad.mediation.EventTracker
import ad.mediation.NetworkInstanceInfo
import ad.mediation.PlacementMetadata

class BannerAdController(placementMetadata: PlacementMetadata, placementManager: PlacementManager) : BaseBannerAdapter(
    placementMetadata, placementManager
) {
    /**
     * Set only on a successful display and cleared by destroyBanner. loadBanner destroys any
     * previous banner before it fetches again.
     */
    var bannerWrapper: BannerWrapper? = null

    /**
     * A null result means the display future failed, and is reported as ADAPTER_ERROR with the
     * throwable's message. A non-success result is reported as NO_FILL. A success is reported as
     * FILL after the banner is told it is attached.
     */
    private fun onBannerDisplayResult(result: DisplayResult?, e: Throwable?) {
        if (result != null) {
            if (result.isSuccess) {
                bannerWrapper = result.bannerWrapper
                bannerWrapper?.onBannerAttachedToView()

                BaseBannerAdapter.reportBannerState(WaterfallEvents.BannerStateType.FILL, placementData)
            } else {
                reportError(result.errorMessage)
                BaseBannerAdapter.reportBannerState(WaterfallEvents.BannerStateType.NO_FILL, placementData)
            }
        } else {
            reportError(e!!.message)
            BaseBannerAdapter.reportBannerState(WaterfallEvents.BannerStateType.ADAPTER_ERROR, placementData)
        }
        isLoading = false
        notifyObservers()
    }

    /**
     * When the fetch succeeds, loading stays on until the display result arrives. Failures end
     * loading first. A NO_FILL is posted to the test suite bus as message 10 with the instance id
     * and does not go to onFetchFailed. Other reasons go to onFetchFailed, and a missing reason or
     * a failed future goes there as UNKNOWN.
     */
    private fun onFetchResult(fetchResult: FetchResult?, e: Throwable?) {
        if (fetchResult != null) {
            if (fetchResult.isSuccess) {
                placementManager.showAd(placementData).displayEventStream.firstEventFuture.addListener({ r, t -> onBannerDisplayResult(r, t) }, BaseBannerAdapter.executor)
            } else {
                isLoading = false
                notifyObservers()
                val reason = fetchResult.fetchFailure
                if (reason != null) {
                    if (reason.errorType == RequestFailure.NO_FILL) {
                        // Notify the test suite of a no-fill for this instance
                        val eventBusMainThread = EventBus.eventBusMainThread
                        val message = eventBusMainThread.obtainMessage(10)
                        message.obj = placementData.instanceId
                        eventBusMainThread.sendMessage(message)
                    } else
                        onFetchFailed(reason)
                } else {
                    onFetchFailed(FetchFailure.UNKNOWN)
                }
            }
        } else if (e != null) {
            isLoading = false
            notifyObservers()
            onFetchFailed(FetchFailure.UNKNOWN)
        }
    }

    fun loadBanner(container: ViewGroup?) {
        bannerWrapper?.destroyBanner(true)
        isLoading = true
        notifyObservers()
        val options = InternalBannerOptions()

        // MREC placements request the MREC size and all others request SMART. Both are set
        // adaptive and placed in the given container.
        if (placementData.placement.isMrec) {
            options.setBannerSize(BannerSize.MREC)
        } else {
            options.setBannerSize(BannerSize.SMART)
        }

        options.setAdaptive(true)
        options.setContainer(container)

        placementManager.fetchAd(placementData, options).addListener(
            { result, exception -> onFetchResult(result, exception) },
            BaseBannerAdapter.executor
        )
    }

    /**
     * The wrapper is always destroyed with true, whatever fromNetwork is. fromNetwork only decides
     * whether a destroy event carrying the adapter's canonical name and the instance id is
     * tracked. The flags are reset and observers notified even when no banner was held.
     */
    fun destroyBanner(fromNetwork: Boolean) {
        bannerWrapper?.let { wrapper ->
            wrapper.destroyBanner(true)

            if (fromNetwork) {
                val eventReporter = ServiceLocator.analyticsReporter
                val canonicalName: String = placementManager.adapter.canonicalName
                val instanceId = placementData.instanceId
                val mediationEventReporter = eventReporter as MediationEventReporter
                val event = mediationEventReporter.eventFactory.create(EventType.TEST_SUITE_DESTROY_FROM_NETWORK_SCREEN)
                event.params.putAll(NetworkInstanceInfo(canonicalName, instanceId).toMap())
                EventTracker.track(mediationEventReporter.blockingEventSender, event, "event", event, false)
            }
        }
        bannerWrapper = null
        isBannerShown = false
        isLoading = false
        notifyObservers()
    }
}
