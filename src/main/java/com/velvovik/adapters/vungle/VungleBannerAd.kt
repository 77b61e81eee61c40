/*
 * Adapts a Vungle banner to the mediation banner agent, and is its own load and play callback. A
 * request runs on the main thread and is refused while an instance registered for the same
 * placement in VungleErrorReporter.bannersByPlacement has not completed its impression. Otherwise
 * Banners.loadBanner runs, and onAdLoad fetches the banner, registers this instance weakly,
 * creates an empty container and reports the ad loaded. The banner is attached and rendered only
 * in the next resume() while renderPending is set. Disposal destroys the SDK banner only if this
 * instance is still the one registered.
 */
package com.velvovik.adapters.vungle

import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.BannerMediationAd
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class VungleBannerAd(placement: String, private val adMarkup: String?) : BannerMediationAd(placement), LoadAdCallback, PlayAdCallback {

    private var container: FrameLayout? = null
    private var banner: VungleBanner? = null

    /**
     * Set just before getBanner and cleared by onError, by any other throwable and by resume()
     * once it renders, so a loaded banner is rendered at most once.
     */
    private var renderPending = false
    /**
     * Atomic because other instances read it through the registry; impressionComplete() sets it,
     * and each successful load clears it.
     */
    private val impressionDone = AtomicBoolean(false)

    private fun createBannerConfig(): BannerAdConfig {
        // A sizeId of 1 gives a leaderboard and 2 gives an MREC; any other value, 0 included,
        // falls back to the standard banner.
        val adSize = when (sizeId) {
            1 -> AdConfig.AdSize.BANNER_LEADERBOARD
            2 -> AdConfig.AdSize.VUNGLE_MREC
            else -> AdConfig.AdSize.BANNER
        }
        return BannerAdConfig(adSize)
    }

    override val view: FrameLayout?
        get() = container

    override fun creativeId(id: String?) {
        creativeIdentifier = id
    }

    override fun isAdCached(): Boolean {
        // Turns false once disposeAd() clears the banner, even if the base class still reports the
        // ad as cached.
        return super.isAdCached() && banner != null
    }

    fun setView(view: FrameLayout?) {
        container = view
    }

    override fun impressionComplete() {
        impressionDone.set(true)
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // A missing key, a null entry and a collected reference all give null here, and the load
        // goes ahead.
        val vungleBannerAd = VungleErrorReporter.bannersByPlacement[placementId]?.get()
        // This check also matches when the registered instance is this one, so a reload before its
        // own impression fails the same way.
        if (vungleBannerAd != null && !vungleBannerAd.impressionDone.get()) {
            with(VungleErrorReporter) {
                onAdFailedToLoad(VungleException(8))
            }
            return
        }
        Banners.loadBanner(placementId, adMarkup, createBannerConfig(), this)
    }

    override fun onAdLoad(placement: String?) {
        if (placement != placementId) {
            warning("Loaded wrong Ad format placement: $placement")
            return
        }
        // The banner already registered for this placement is replaced only once its impression is complete.
        val vungleBannerAd = VungleErrorReporter.bannersByPlacement[placementId]?.get()
        if (vungleBannerAd != null) {
            if (!vungleBannerAd.impressionDone.get()) {
                with(VungleErrorReporter) {
                    onAdFailedToLoad(VungleException(8))
                }
                return
            }
            // The previous banner is destroyed before its entry is cleared; if it was already
            // released, only a warning is logged.
            if (vungleBannerAd.banner?.also { it.destroyAd() } == null) {
                warning("Banner is presented but instance is null")
            }
            VungleErrorReporter.bannersByPlacement[placementId] = null
        }

        renderPending = true
        var newBanner: VungleBanner? = null
        try {
            newBanner = Banners.getBanner(placementId, adMarkup, createBannerConfig(), this)
        } catch (e: VungleException) {
            // onError clears renderPending, so the check below stops after either kind of failure.
            onError(placementId, e)
        } catch (e: Throwable) {
            renderPending = false
            onAdFailedToLoad(e.toString(), 0)
        }
        // Stops when getBanner gave no banner or a failure cleared renderPending; nothing has been
        // registered by then.
        if (newBanner == null || !renderPending) return

        banner = newBanner
        // The banner's own lifecycle handling is turned off, and resume() sets visibility and
        // renders it directly.
        newBanner.disableLifeCycleManagement(true)
        // A weak reference, so the registry does not keep a finished agent alive.
        VungleErrorReporter.bannersByPlacement[placementId] = WeakReference(this)

        // Cleared so that later requests for this placement are refused until this banner reports
        // its impression.
        impressionDone.set(false)
        // The container starts empty, and resume() adds the banner to it.
        val local = FrameLayout(context)
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        local.layoutParams = params
        setView(local)
        onAdLoaded()
    }

    override fun onAdStart(placement: String?) {}

    override fun onAdEnd(placement: String?) {}

    override fun onAdEnd(placement: String?, completed: Boolean, isCTAClicked: Boolean) {}

    override fun onAdClick(placement: String?) {
        if (placement == placementId) {
            onAdClicked()
        }
    }

    override fun onAdViewed(placement: String?) {}

    override fun onAdLeftApplication(placement: String?) {}

    override fun onAdRewarded(placement: String?) {}

    override fun onError(placement: String?, e: VungleException?) {
        if (placement != placementId) return
        renderPending = false
        with(VungleErrorReporter) {
            onAdFailedToLoad(e)
        }
    }

    override fun resume() {
        super.resume()

        val vungleBanner = banner ?: return
        if (!renderPending) return
        // Relies on onAdLoad having set the container before renderPending was left set.
        val local = view!!
        vungleBanner.setAdVisibility(true)
        local.addView(vungleBanner)
        vungleBanner.renderAd()
        renderPending = false
    }

    override fun onDestroyMainThread(ad: Any) {
        val self = VungleErrorReporter.bannersByPlacement[placementId]?.get()
        // Only the registered instance clears the entry and destroys the SDK banner; an instance
        // that was replaced only empties its own container.
        if (self === this) {
            VungleErrorReporter.bannersByPlacement[placementId] = null
            if (ad is VungleBanner) {
                ad.destroyAd()
            }
        }
        view?.removeAllViews()
        setView(null)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(banner)
        // Cleared after handing it over, which also makes isAdCached() false.
        banner = null
    }
}
