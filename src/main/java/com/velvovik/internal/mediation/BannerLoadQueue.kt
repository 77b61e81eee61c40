/*
 * Queues banner views that wait for an ad of one size under one manager and fills them from a
 * mediation request. loadInContainer checks and enqueues a view, may show a last-page ad
 * meanwhile, and starts a request; finishRequest gives the loaded banner to the first valid view,
 * and handleError serves each waiting view a last-page ad or the error. copyWithData moves the
 * waiting views into a new queue with fresh settings.
 */
package com.velvovik.internal.mediation

import androidx.annotation.WorkerThread
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.RemoteSettings
import com.velvovik.internal.content.AdContent
import com.velvovik.internal.impl.BannerView2
import com.velvovik.internal.lastpagead.LastPageAd
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.BannerMediationAd
import ads.core.AdError2
import ads.core.AdSize2
import ads.core.AdType
import java.lang.ref.WeakReference

@WorkerThread
internal class BannerLoadQueue(
    type: AdType,
    data: RemoteSettings,
    floors: FloatArray,
    private val adSize: AdSize2
) : MediationRequest2(type, data, floors, adSize) {

    /**
     * Weak references, so a queued view that is garbage collected just drops out; finishRequest
     * serves views first come, first served.
     */
    private val loadQueue = ArrayList<WeakReference<BannerView2>>()

    @WorkerThread
    fun loadInContainer(container: BannerView2, content: AdContent?) {
        // Prunes cleared references, views now under another manager, and this view itself, so
        // re-adding it below never leaves a duplicate.
        loadQueue.retainAll { ref ->
            val queued = ref.get()
            queued != null && queued.manager == manager && queued != container
        }
        if (container.size != adSize) {
            warning("Try load not match ad size")
            return
        }
        val adsManager = manager
        if (adsManager == null || container.manager != adsManager) {
            warning("Try load not match mediation manager")
            return
        }
        content?.release()
        loadQueue.add(WeakReference(container))

        // The view stays queued even when the placement is disabled; it only gets the error, and
        // no request starts.
        if (!adsManager.isPlacementEnabled(AdType.Banner)) {
            container.reportError(AdError2(1002))
            return
        }
        container.context?.let { context = it }

        // Only an empty view with some waterfall or bidding unit gets a last-page ad as filler
        // while the request runs; a failure while showing it is only logged.
        if (!container.isAdAvailable() && (waterfallManager.units.isNotEmpty()
                        || biddingManager.units.isNotEmpty())) {
            adsManager.getLastPage()?.let { config ->
                try {
                    container.showContent(
                        AdContent(
                            LastPageAd(
                                container.context,
                                config,
                                waterfallManager,
                                MediationNetworkInfo(
                                    "LastPage",
                                    if (CoreServices.isConnected()) "WithNet" else "NoNet",
                                    level = 12
                                )
                            ),
                            this
                        )
                    )
                } catch (e: Throwable) {
                    ErrorLogger.logError(e, "Banner LastPage impression error: ", "CAS.AI", e)
                }
            }
        }

        resetState()
        startRequest()
    }

    fun copyWithData(data: RemoteSettings, floors: FloatArray): BannerLoadQueue {
        val copy = BannerLoadQueue(adType, data, floors, adSize)
        // The manager must be set before re-queuing, since loadInContainer turns away every view
        // when the copy's manager is null or differs.
        copy.manager = manager
        // Drains front to back and skips cleared references, so waiting views keep their order in
        // the copy.
        while (true) {
            val ref = loadQueue.removeFirstOrNull() ?: break
            ref.get()?.let { container ->
                copy.loadInContainer(container, null)
            }
        }
        release()
        return copy
    }

    override fun createRequest(data: RemoteSettings, floors: FloatArray): MediationRequest2 {
        return copyWithData(data, floors)
    }

    override val typeName: String
        get() = "Banner$adSize"

    fun getFrequencyInfo() = adSize

    override fun handleError(resultCode: Int) {
        super.handleError(resultCode)
        val error = AdError2(resultCode)

        val adsManager = manager
        val lastPage = adsManager?.getLastPage()

        // A live view under this manager and of this size is served, then kept only when its
        // autoload is on; every other entry is dropped.
        loadQueue.retainAll { ref ->
            val container = ref.get()
            if (container != null && container.manager == manager) {
                if (container.size == adSize) {
                    if (lastPage != null) {
                        try {
                            container.showContent(
                                AdContent(
                                    LastPageAd(
                                        container.context,
                                        lastPage,
                                        waterfallManager,
                                        MediationNetworkInfo(
                                            "LastPage",
                                            if (CoreServices.isConnected()) "WithNet" else "NoNet",
                                            level = 12
                                        )
                                    ), this
                                )
                            )
                        } catch (e: Throwable) {
                            ErrorLogger.logError(e, "Banner LastPage impression error: ", "CAS.AI", e)
                        }
                    } else {
                        container.reportError(error)
                    }

                    return@retainAll container.isAutoloadEnabled
                }
            }
            false
        }
    }

    override fun finishRequest() {
        super.finishRequest()

        // Pops views until one can take the ad; if the queue empties first, the loop ends before
        // any unit is taken.
        while (true) {
            val ref = loadQueue.removeFirstOrNull()
            if (ref == null) {
                debugLog("Loaded but listener of Banner Container is not found")
                return
            }
            val container = ref.get() ?: continue

            // A view whose size or manager changed since it was queued is dropped and asked to
            // request its next ad by itself.
            if (container.size != adSize || container.manager != manager) {
                warning("Invalid view removed from queue with size ${container.size} and manager ${container.manager?.managerId}")
                container.requestNextAd()
                continue
            }

            val ad = takeBestUnit(true)
            if (ad !is BannerMediationAd) {
                warning("Loaded invalid banner")
                // A non-banner result sends the same view back through loadInContainer, which
                // re-queues it at the end and restarts the request, so the loop stops here.
                loadInContainer(container, null)
                return
            }

            // A banner without a view is disposed with an error delay, and the view is queued
            // again.
            if (ad.view == null) {
                ad.warning("Show failed: view is Null")
                ad.setErrorDelay("View is Null", 120000)
                ad.safeDisposeAd()
                loadInContainer(container, null)
                return
            }
            container.showContent(AdContent(ad, this))

            if (loadQueue.isNotEmpty()) {
                // Other views are still waiting in the queue
                resetState()
                startRequest()
            }
            return
        }
    }

    override fun retryLoad() {
        // A retry only starts while at least one view still waits.
        if (loadQueue.isNotEmpty()) startRequest()
    }
}
