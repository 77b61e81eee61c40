/*
 * Runs one placement through fetch, display and close by calling placementManager and reacting to
 * the futures it returns, with every listener run on executor. fetch sets isLoading and notifies
 * observers, and the fetch outcome then goes to handleFetchResult. That method clears isLoading,
 * either marks the ad filled or clears state, reports a banner state and notifies observers again.
 * display registers close and first-display listeners and then clears state at once, so a later
 * close or failed display only clears state again, notifies observers and reports the error.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import ad.mediation.PlacementMetadata

internal class CachedInterstitialAd(
    placementData: PlacementMetadata,
    placementManager: PlacementManager,
) : BaseBannerAdapter(placementData, placementManager) {

    /**
     * A successful display result leads to no action here; only a failed one reaches reportError.
     * A null result means the future completed with an exception, which also clears state and
     * notifies observers before the report.
     */
    private fun handleDisplayResult(displayResult: DisplayResult?, downcastException: Throwable?) {
        when {
            null != displayResult -> {
                if (!displayResult.isSuccess) {
                    // The elvis branch supplies the fixed text when the result carries no error
                    // object.
                    displayResult.error?.let {
                        reportError(it.description)
                    } ?: reportError("Unknown error")
                }
            }

            else -> {
                clearState()
                notifyObservers()

                downcastException?.let {
                    reportError(downcastException.message)
                } ?: reportError("Unknown error")
            }
        }
    }

    /**
     * isLoading is reset before branching, and notifyObservers at the end runs once on every path,
     * so observers always see the final state.
     */
    private fun handleFetchResult(fetchResult: FetchResult?, throwable: Throwable?) {
        isLoading = false
        when {
            null != fetchResult -> {
                when {
                    fetchResult.isSuccess -> {
                        isFilled = true
                        reportBannerState(WaterfallEvents.BannerStateType.FILL, placementData)
                    }

                    else -> {
                        clearState()

                        // A failed result with no fetchFailure is treated as FetchFailure.UNKNOWN
                        // and reported as ADAPTER_ERROR.
                        fetchResult.fetchFailure?.let { fetchFailure ->
                            when (fetchFailure.errorType) {
                                // NO_FILL posts message 10 carrying the instanceId on the
                                // main-thread bus and skips onFetchFailed; every other error type
                                // goes through onFetchFailed instead.
                                RequestFailure.NO_FILL -> {
                                    val eventBusMainThread = EventBus.eventBusMainThread
                                    val message = eventBusMainThread.obtainMessage(10)
                                    message.obj = placementData.instanceId
                                    eventBusMainThread.sendMessage(message)
                                    reportBannerState(WaterfallEvents.BannerStateType.NO_FILL, placementData)
                                }

                                else -> {
                                    onFetchFailed(fetchFailure)
                                    reportBannerState(WaterfallEvents.BannerStateType.ADAPTER_ERROR, placementData)
                                }
                            }
                        } ?: onFetchFailed(FetchFailure.UNKNOWN).also {
                            reportBannerState(WaterfallEvents.BannerStateType.ADAPTER_ERROR, placementData)
                        }
                    }
                }
            }

            else -> {
                // A null result means the fetch future failed, and the throwable itself is not
                // used.
                clearState()
                onFetchFailed(FetchFailure.UNKNOWN)
                reportBannerState(WaterfallEvents.BannerStateType.ADAPTER_ERROR, placementData)
            }
        }

        notifyObservers()
    }

    private fun onClosed() {
        clearState()
        notifyObservers()
    }

    /**
     * Observers are notified before the request starts so they see isLoading set to true.
     */
    override fun fetch() {
        isLoading = true
        notifyObservers()

        placementManager.fetchAd(placementData, null).addListener(
            { fetchResult, throwable -> handleFetchResult(fetchResult, throwable) },
            executor
        )
    }

    override fun display() {
        val adDisplay = placementManager.showAd(placementData)
        adDisplay.closeListener.addListener(
            { onClosed() },
            executor
        )
        adDisplay.displayEventStream.firstEventFuture.addListener(
            { fetchResult, throwable -> handleDisplayResult(fetchResult, throwable) },
            executor
        )

        // This runs right after the listeners are registered, without waiting for the display
        // outcome.
        clearState()
    }
}
