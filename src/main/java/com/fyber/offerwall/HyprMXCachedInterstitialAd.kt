/*
 * Loads and shows a HyprMX placement as an interstitial, keeping itself in AdsRegistry so the
 * shared HyprMXPlacementListener can find it by placement name. startLoad puts it in the secondary
 * map and loads on the UI executor. show() later moves it to the primary map before showing, or
 * sends NOT_READY when no ad is available.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.hyprmx.android.sdk.placement.Placement
import mediation.AdsRegistry
import ad.mediation.AbstractAd
import ad.mediation.RegistryEntry
import ad.mediation.RegistryMaps
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

internal class HyprMXCachedInterstitialAd(
    private val hyprMXWrapper: HyprmxInitializer,
    val fetchFuture: SettableFuture<DisplayableFetchResult>,
    placementName: String,
    private val uiThreadExecutorService: ExecutorService,
    val adDisplay: AdDisplay
) : AbstractAd(), RegistryEntry<Placement> {

    private val placementName: String
    /**
     * Assigned only inside loadPlacement, so isAvailable and showPlacement need the load task
     * queued by startLoad to have run first.
     */
    private lateinit var hyprmxPlacement: Placement
    private val adsCache: RegistryMaps<HyprMXCachedInterstitialAd> = AdsRegistry

    init {
        this.placementName = placementName
    }

    private fun loadPlacement() {
        hyprmxPlacement = hyprMXWrapper.hyprMX.getPlacement(placementName).apply {
            setPlacementListener(HyprMXPlacementListener)
            loadAd()
        }
    }

    private fun showPlacement() {
        if (hyprmxPlacement.isAdAvailable) {
            // The entry is moved between maps before showAd, so listener callbacks during display
            // resolve to this entry in the primary map.
            adsCache.secondaryMap.remove(placementName)
            adsCache.primaryMap[placementName] = this

            hyprmxPlacement.showAd()
        } else {
            Logger.error("HyprMXCachedInterstitialAd - HyprMX ad is not ready.")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
    }

    fun startLoad() {
        // Registered while it loads, so the placements' listener finds it by its name.
        adsCache.secondaryMap[placementName] = this
        uiThreadExecutorService.execute { loadPlacement() }
    }

    override val isAvailable: Boolean get() {
        return hyprmxPlacement.isAdAvailable
    }

    override fun show(): AdDisplay {
        uiThreadExecutorService.execute { showPlacement() }
        return adDisplay
    }
}
