/*
 * Forwards fullscreen interstitial events from BaseFullscreenAd to two public InterstitialListener
 * slots, turning each numeric instance id into its string form. Each callback first notifies the
 * listener held in interstitialListener, then the one in nextInterstitialListener. An empty slot
 * is skipped without error. No state is kept beyond the listener holder.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.interstitial.InterstitialListener
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.session.UserSessionTracker
import ad.mediation.ListenerHolder
import ad.mediation.ClockCache
import ad.mediation.ExecutorProvider
import java.util.concurrent.ScheduledExecutorService

internal class ListenerForwardingInterstitialAd(
        autoRequestController: AutoRequestController,
        executorService: ScheduledExecutorService,
        uiThreadExecutor: ExecutorProvider,
        fullscreenAdCloseTimestampTracker: ClockCache,
        userSessionTracker: UserSessionTracker,
        private val listenerHandler: ListenerHolder
) : BaseFullscreenAd(
        Constants.AdType.INTERSTITIAL,
        autoRequestController,
        executorService,
        uiThreadExecutor,
        fullscreenAdCloseTimestampTracker,
        userSessionTracker
) {
    /**
     * Refers to the same holder as listenerHandler; the two names only separate which of its two
     * listener slots each call reads.
     */
    private val nextListenerHandler: ListenerHolder = listenerHandler

    /**
     * The success flag picks the callback: true sends onAvailable and false sends onUnavailable,
     * to both slots; for instanceId 42 each listener receives "42".
     */
    override fun onReward(instanceId: Int, success: Boolean) {
        listenerHandler.interstitialListener.get()?.let { interstitialListener: InterstitialListener ->
            if (success) {
                interstitialListener.onAvailable(instanceId.toString())
            } else {
                interstitialListener.onUnavailable(instanceId.toString())
            }
        }

        // Runs even when the first slot is empty, so delivery to the second listener never depends
        // on the first.
        nextListenerHandler.nextInterstitialListener.get()?.let { interstitialListener: InterstitialListener ->
            if (success) {
                interstitialListener.onAvailable(instanceId.toString())
            } else {
                interstitialListener.onUnavailable(instanceId.toString())
            }
        }
    }

    override fun onImpression(instanceId: Int, impressionData: ImpressionData) {
        listenerHandler.interstitialListener.get()?.onShowFailure(instanceId.toString(), impressionData)
        nextListenerHandler.nextInterstitialListener.get()?.onShowFailure(instanceId.toString(), impressionData)
    }

    override fun onImpressionStored(instanceId: Int, impressionData: ImpressionData) {
        listenerHandler.interstitialListener.get()?.onShow(instanceId.toString(), impressionData)
        nextListenerHandler.nextInterstitialListener.get()?.onShow(instanceId.toString(), impressionData)
    }

    /**
     * Clicks carry no impression data, only the instance id as text.
     */
    override fun onClick(instanceId: Int) {
        listenerHandler.interstitialListener.get()?.onClick(instanceId.toString())
        nextListenerHandler.nextInterstitialListener.get()?.onClick(instanceId.toString())
    }

    /**
     * A close is delivered to both slots as onHide, in the same first-then-next order.
     */
    override fun onClose(instanceId: Int) {
        listenerHandler.interstitialListener.get()?.onHide(instanceId.toString())
        nextListenerHandler.nextInterstitialListener.get()?.onHide(instanceId.toString())
    }

    override fun onDismiss(instanceId: Int) {
        listenerHandler.interstitialListener.get()?.onRequestStart(instanceId.toString())
        nextListenerHandler.nextInterstitialListener.get()?.onRequestStart(instanceId.toString())
    }
}
