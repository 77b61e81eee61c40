/*
 * Relays rewarded-ad lifecycle callbacks from BaseFullscreenAd to the RewardedListener objects
 * kept in a ListenerHolder. Each callback reads the primary rewardedListener and then the
 * secondaryRewardedListener, skipping either when unset, and passes the placement id as a string.
 * Completion takes its own path: subscribing to a shown ad also hooks its AdDisplay reward
 * listener, whose result reaches only the primary listener.
 */
package com.fyber.offerwall

import ad.mediation.ClockCache
import ad.mediation.ExecutorProvider
import ad.mediation.ListenerHolder
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.rewarded.RewardedListener
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledExecutorService

class RewardedAdListenerDispatcher(
    autoRequestController: AutoRequestController,
    executorService: ScheduledExecutorService,
    uiThreadExecutor: ExecutorProvider,
    fullscreenAdCloseTimestampTracker: ClockCache,
    userSessionTracker: UserSessionTracker,
    listenerHandler: ListenerHolder
) : BaseFullscreenAd(
    Constants.AdType.REWARDED, autoRequestController, executorService, uiThreadExecutor,
    fullscreenAdCloseTimestampTracker, userSessionTracker
) {
    val primaryListenerHolder = listenerHandler
    // Same holder as primaryListenerHolder; used to notify its second listener
    val secondaryListenerHolder = listenerHandler

    override fun subscribeToAd(event: AdLifecycleEvents.AdShowLifecycleEvent) {
        // The parent's subscription runs first; then, if the event carries an AdDisplay, its
        // reward result is forwarded to onCompletion on the inherited scheduler. Without an
        // AdDisplay, no completion is reported for this show.
        super.subscribeToAd(event)

        val ad = event.adDisplay
        ad?.rewardListener?.addListener({ completed, error ->
            onCompletion(
                event.placementId,
                completed,
                error
            )
        }, scheduler)
    }

    private fun onCompletion(adId: Int, completed: Boolean?, error: Throwable?) {
        // A null result counts as not completed; a reward listener settled with null for placement
        // 12 yields onCompletion("12", false).
        val completedBoolean = completed ?: false
        primaryListenerHolder.rewardedListener.get()?.let { listener: RewardedListener ->
            listener.onCompletion(
                adId.toString(),
                completedBoolean
            )
        }
    }

    /**
     * The flag picks the callback for each listener: true calls onAvailable, false calls
     * onUnavailable, primary first.
     */
    override fun onReward(adId: Int, isAvailable: Boolean) {
        primaryListenerHolder.rewardedListener.get()?.let { listener: RewardedListener ->
            if (isAvailable)
                listener.onAvailable(adId.toString())
            else
                listener.onUnavailable(adId.toString())
        }

        secondaryListenerHolder.secondaryRewardedListener.get()?.let { listener: RewardedListener ->
            if (isAvailable)
                listener.onAvailable(adId.toString())
            else
                listener.onUnavailable(adId.toString())
        }
    }

    override fun onImpression(adId: Int, data: ImpressionData) {
        primaryListenerHolder.rewardedListener.get()?.let { listener: RewardedListener ->
            listener.onShowFailure(adId.toString(), data)
        }

        secondaryListenerHolder.secondaryRewardedListener.get()?.let { listener: RewardedListener ->
            listener.onShowFailure(adId.toString(), data)
        }
    }

    /**
     * A stored impression reaches both listeners as onShow with its ImpressionData.
     */
    override fun onImpressionStored(adId: Int, data: ImpressionData) {
        primaryListenerHolder.rewardedListener.get()?.let { listener: RewardedListener ->
            listener.onShow(adId.toString(), data)
        }

        secondaryListenerHolder.secondaryRewardedListener.get()?.let { listener: RewardedListener ->
            listener.onShow(adId.toString(), data)
        }
    }

    /**
     * Clicks are forwarded as they are, primary listener first.
     */
    override fun onClick(adId: Int) {
        primaryListenerHolder.rewardedListener.get()?.let { listener: RewardedListener ->
            listener.onClick(adId.toString())
        }

        secondaryListenerHolder.secondaryRewardedListener.get()?.let { listener: RewardedListener ->
            listener.onClick(adId.toString())
        }
    }

    /**
     * Closing the ad reaches the listeners as onHide.
     */
    override fun onClose(adId: Int) {
        primaryListenerHolder.rewardedListener.get()?.let { listener: RewardedListener ->
            listener.onHide(adId.toString())
        }

        secondaryListenerHolder.secondaryRewardedListener.get()?.let { listener: RewardedListener ->
            listener.onHide(adId.toString())
        }
    }

    override fun onDismiss(adId: Int) {
        primaryListenerHolder.rewardedListener.get()?.let { listener: RewardedListener ->
            listener.onRequestStart(adId.toString())
        }

        secondaryListenerHolder.secondaryRewardedListener.get()?.let { listener: RewardedListener ->
            listener.onRequestStart(adId.toString())
        }
    }
}
