/*
 * Turns mediation lifecycle events for one ad type into the callbacks a full-screen ad format
 * implements: fills, impressions, clicks, closes, dismissals and rewards. onEvent sorts each event
 * by its type code. Show events that did not come from a fill subscribe to the ad display's
 * displayed, close and first-click signals, which then flow through private handlers to the
 * abstract hooks. Hooks are posted on the executor, while fill futures are listened to on the
 * scheduler. The impression-state cache is keyed by placement id: reporting an impression or a
 * fill removes the entry, a stored impression writes a marker, and a close refreshes an existing
 * entry with the current time.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.common.lifecycle.EventStream
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.offerwall.AdLifecycleEvents.AdShowLifecycleEvent
import com.fyber.offerwall.AdLifecycleEvents.Event as BaseLifecycleEvent
import com.fyber.offerwall.AdLifecycleEvents.RequestEvent as FillEvent
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import ad.mediation.ClockCache
import ad.mediation.ExecutorProvider
import ad.mediation.FallbackImpressionData
import ad.mediation.FutureCompletionListener
import ad.mediation.ImpressionDataInternal

abstract class BaseFullscreenAd(
  val adType: Constants.AdType,
  val adHandler: AutoRequestController,
  val scheduler: ScheduledExecutorService,
  executor: ExecutorProvider,
  val impressionState: ClockCache,
  val sessionTracker: UserSessionTracker
) : EventStream.EventListener<BaseLifecycleEvent> {

  /**
   * The executor provider is kept as a plain Executor, and every display listener and every posted
   * hook runs on it.
   */
  val executor: Executor = executor

  override fun onEvent(event: BaseLifecycleEvent) {
    val mediationBaseEvent = event as BaseLifecycleEvent
    // Events for other ad types are ignored, as are type codes other than 0, 1 and 2.
    if (mediationBaseEvent.adType == adType) {
      when (mediationBaseEvent.eventType) {
        0 -> {
          val fillEvent = mediationBaseEvent as FillEvent
          if (fillEvent.noFuture) {
            // Nothing to wait for: report right away.
            reportFill(mediationBaseEvent.placementId)
          } else {
            // Wait for the fill future to complete.
            val future = fillEvent.future
            val futureCompletionListener = FutureCompletionListener(
              this,
              future,
              mediationBaseEvent.placementId
            )
            // When the future completes, the listener runs on the scheduler rather than the
            // executor; it is given this consumer and the placement id.
            future.addListener(
              futureCompletionListener,
              scheduler
            )
          }
        }

        1 -> {
          val showEvent = mediationBaseEvent as AdShowLifecycleEvent
          // A show that comes straight from a fill is reported at once with impression data built
          // as not from the adapter, so a fallback result is priced at 0.0; otherwise the ad
          // display is watched.
          if (showEvent.fromFill) {
            reportImpression(
              mediationBaseEvent.placementId,
              createImpressionData(showEvent, sessionTracker, false)
            )
          } else {
            subscribeToAd(showEvent)
          }
        }

        2 -> {
          postDismiss(mediationBaseEvent.placementId)
        }
      }
    }
  }

  open fun subscribeToAd(showEvent: AdShowLifecycleEvent) {
    val placementId = showEvent.placementId
    // Throws IllegalStateException when the show event carries no ad display.
    val adDisplay = checkNotNull(showEvent.adDisplay)
    adDisplay.adDisplayedListener.addListener(
      { displayed: Boolean?, error: Throwable? ->
        handleDisplayed(
          showEvent,
          placementId,
          displayed,
          error
        )
      },
      executor
    )
    adDisplay.closeListener.addListener(
      { closed: Boolean?, error: Throwable? ->
        handleClose(
          placementId,
          closed,
          error
        )
      },
      executor
    )
    // Only the first event of the click stream is forwarded, so onClick fires at most once per
    // subscription.
    adDisplay.clickEventStream.firstEventFuture.addListener({ handleClick(placementId) }, executor)
  }

  abstract fun onReward(placementId: Int, granted: Boolean)

  abstract fun onImpression(placementId: Int, impressionData: ImpressionData)


  /**
   * The hook is posted, while the cache entry is removed right away on the calling thread, so the
   * removal does not wait for onImpression.
   */
  fun reportImpression(placementId: Int, impressionData: ImpressionData) {
    executor.execute { deliverImpression(placementId, impressionData) }
    impressionState.cache.remove(placementId)
  }

  abstract fun onImpressionStored(placementId: Int, data: ImpressionData)

  abstract fun onClick(placementId: Int)

  abstract fun onClose(placementId: Int)

  abstract fun onDismiss(placementId: Int)

  /**
   * A fill is reported as a denied reward, onReward with false, and like an impression it clears
   * the placement's cache entry.
   */
  fun reportFill(placementId: Int) {
    executor.execute { handleRewardDenied(placementId) }
    impressionState.cache.remove(placementId)
  }

  fun postDismiss(placementId: Int) {
    executor.execute { handleDismiss(placementId) }
  }

  fun postReward(placementId: Int) {
    executor.execute { handleRewardGranted(placementId) }
  }

  private fun handleDismiss(placementId: Int) {
    onDismiss(placementId)
  }

  private fun handleDisplayed(
    showEvent: AdShowLifecycleEvent,
    placementId: Int,
    displayed: Boolean?,
    error: Throwable?
  ) {
    // Any outcome other than true (false, null or an error) reports the impression at once with
    // non-adapter data; a true display first waits for the mediation request's impression store to
    // update.
    if (displayed == true) {
      showEvent.mediationRequest.addImpressionStoreUpdatedListener(
        { event: Boolean?, error: Throwable? ->
          handleStoreUpdate(
            placementId,
            showEvent,
            event,
            error
          )
        },
        executor
      )
    } else {
      reportImpression(
        placementId,
        createImpressionData(
          showEvent,
          sessionTracker,
          false
        )
      )
    }
  }

  private fun handleStoreUpdate(
    placementId: Int,
    showEvent: AdShowLifecycleEvent,
    event: Boolean?,
    error: Throwable?
  ) {
    // Data here is built as from the adapter, so a fallback result carries its own pricing value;
    // the event and error arguments are not checked.
    onImpressionStored(
      placementId,
      createImpressionData(showEvent, sessionTracker, true)
    )
    // Writes a marker for the placement; because handleClose only refreshes entries that exist, a
    // later close replaces this marker with the current time.
    impressionState.cache.put(placementId, REPORTED_FALLBACK_CALLBACK_ONLY)
  }

  private fun handleClose(placementId: Int, closed: Boolean?, error: Throwable?) {
    // Only a true close calls onClose; a false, null or failed close does nothing.
    if (closed == true) {
      onClose(placementId)
      val closeTime = impressionState.cache[placementId]
      if (closeTime != null) {
        // Only placements that are already tracked get their time refreshed.
        impressionState.cache.put(placementId, System.currentTimeMillis())
      }
    }
  }

  private fun handleClick(placementId: Int) {
    onClick(placementId)
  }

  private fun deliverImpression(placementId: Int, impressionData: ImpressionData) {
    onImpression(placementId, impressionData)
  }

  private fun handleRewardDenied(placementId: Int) {
    onReward(placementId, false)
  }

  private fun handleRewardGranted(placementId: Int) {
    onReward(placementId, true)
  }

  companion object {

    /**
     * Marker value written into the impression cache by handleStoreUpdate.
     */
    private const val REPORTED_FALLBACK_CALLBACK_ONLY: Long = -123

    @JvmStatic
    fun createImpressionData(
      showEvent: AdShowLifecycleEvent,
      sessionTracker: UserSessionTracker,
      isFromAdapter: Boolean
    ): ImpressionData {
      val result = showEvent.displayedAd
      val fallbackResult = result?.fallbackResult
      // With a fallback result, the adapter flag picks the price: its pricingValue when true, 0.0
      // when false.
      if (fallbackResult != null) {
        return if (isFromAdapter) {
          ImpressionDataInternal.create(
            fallbackResult,
            fallbackResult.pricingValue,
            sessionTracker
          )
        } else {
          ImpressionDataInternal.create(
            fallbackResult,
            0.0,
            sessionTracker
          )
        }
      }

      Logger.warn("BaseLifecycleEventConsumer - Impression Data will be incomplete since there is no fill for the placement you're trying to show")
      // Without a fallback result, the ad unit id comes from the displayed result, else from a
      // looked-up placement, and stays null when no placement is found; the session's impression
      // count for this ad type is included.
      val adUnitId = if (result != null) {
        "${result.placementRequestResult.getAdUnitId()}"
      } else {
        val placement = getPlaceholderPlacement(
          showEvent,
          result
        )
        placement?.let { "${it.defaultAdUnit.id}" }
      }
      val adType = showEvent.adType
      val requestId = showEvent.mediationRequest.requestId
      return FallbackImpressionData(
        adType.placementType,
        sessionTracker.currentSession.impressionsFor(adType),
        adUnitId,
        requestId
      )
    }

    private fun getPlaceholderPlacement(
      showEvent: AdShowLifecycleEvent,
      result: PlacementShow?
    ): Placement? {
      var placement = result?.placementRequestResult?.placement
      if (placement == null) {
        // No displayed result: look the placement up by its id once the SDK is loaded.
        val id = showEvent.placementId
        if (ServiceLocator.mediationManager?.isStarted() == true) {
          placement = ServiceLocator.mediationManager?.getPlacementForId(id)
          // The dummy placement counts as no placement, so the warning below is logged and null is
          // returned.
          if (placement === Placement.DUMMY_PLACEMENT) {
            placement = null
          }
        }
        if (placement == null) {
          Logger.warn("BaseLifecycleEventConsumer - There is no placement associated with id: " + showEvent.placementId)
        }
      }
      return placement
    }
  }
}
