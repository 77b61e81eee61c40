/*
 * Base for Amazon interstitial adapters. requestFetch queues the fetch on the UI executor and
 * returns the fetch future at once. The fetch needs a foreground activity; without one the future
 * fails as an internal error and no interstitial is kept. Subclasses supply the name used in log
 * lines and the listener handed to the Amazon interstitial.
 */
package com.fyber.offerwall

import android.content.Context
import ad.mediation.ApsApiWrapper
import ad.mediation.BaseFetchAdapter
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

abstract class ApsInterstitialAdapter(price: Double,
                                               private val bidInfo: String,
                                               fetchFuture: SettableFuture<DisplayableFetchResult>,
                                               private val uiExecutor: ExecutorService,
                                               context: Context,
                                               protected val activityProvider: ActivityProvider,
                                               protected val apsWrapper: ApsApiWrapper,
                                               val adDisplay: AdDisplay) :
        BaseFetchAdapter(price, fetchFuture), CachedAd {

    /**
     * This becomes true once the interstitial is created and its fetch has started, not only after
     * it has loaded.
     */
    override val isAvailable: Boolean
        get() = interstitial != null

    override fun show(): AdDisplay {
        // The show runs on the UI executor. If no interstitial exists the call is skipped, but the
        // ad display is returned either way.
        uiExecutor.execute { interstitial?.show() }
        return adDisplay
    }

    private fun fetchOnUiThread() {
        val activity = activityProvider.foregroundActivity
        // The check runs on the UI thread when the task executes, so the activity in front at that
        // moment is the one used.
        if (activity == null) {
            fetchFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "There's no foreground activity")))
            return
        }

        val listener = createListener()
        val ad = DTBAdInterstitial(activity, listener)
        ad.fetchAd(bidInfo)
        interstitial = ad
    }

    fun requestFetch(): SettableFuture<DisplayableFetchResult> {
        Logger.debug("${getAdapterName()} - load() called")
        uiExecutor.execute { fetchOnUiThread() }
        return fetchFuture
    }

    internal abstract fun getAdapterName(): String

    protected var interstitial: DTBAdInterstitial? = null

    internal abstract fun createListener(): DTBAdInterstitialListener
}
