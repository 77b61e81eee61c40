/*
 * Loads a Dorlebex banner view on the main thread and reports its outcome to the BannerMediationAd
 * base. requestAd goes through requestMainThread to onRequestMainThread, which builds the view,
 * registers this agent as its listener and either reports it loaded at once or starts loadBanner.
 * The listener callbacks then size and show the banner, or report a failure. loadPending makes
 * sure each request reports at most one error or no-offers failure, and errorCount drops the whole
 * view after two errors in a row.
 */
package com.velvovik.adapters.dorlebex

import android.graphics.Color
import android.view.ViewGroup
import ads.core.AdSize2
import com.velvovik.mediation.BannerMediationAd
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.BANNER_POSITION
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView

class DorlebexBannerAgent : BannerMediationAd("0"), DorlebexBannerListener {

    override var view: DorlebexBannerView? = null

    /**
     * The view is handed to destroyMainThread and then cleared, so a later onBannerReady finds no
     * view and reports a failure instead of showing anything.
     */
    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is DorlebexBannerView) {
            // The listener is detached before destroy, so the destroyed view sends no more
            // callbacks to this agent.
            target.setDorlebexBannerListener(null)
            target.destroy()
        }
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val view = DorlebexBannerView(context)
        view.setActivityContext(getContextService().getResumedActivity())
        view.setBannerPosition(BANNER_POSITION.BOTTOM_CENTER)
        view.setDorlebexBannerListener(this)
        view.markReady()
        this.view = view
        // The flag is set before loadBanner, so error and no-offers callbacks from this request
        // get through the checks in onBannerError and onBannerNoOffers.
        loadPending = true
        // If the view reports ready right after markReady, onAdLoaded is called directly and
        // loadBanner is skipped.
        if (view.isReady()) {
            onAdLoaded()
        } else {
            view.loadBanner()
        }
    }

    // DorlebexBannerListener

    private var loadPending = false
    /**
     * Counts consecutive onBannerError calls. It is reset by onBannerReady and after the second
     * error.
     */
    private var errorCount = 0

    override fun onBannerReady() {
        errorCount = 0
        val view = view
        if (view == null) {
            onAdFailedToLoad("Ad loaded but view is null", 0, 120_000)
            return
        }
        val context = context
        view.setActivityContext(getContextService().getResumedActivity())
        val size = AdSize2.banner
        // Existing layout params are reused, or zero-size ones are created. Width and height are
        // then set in pixels from AdSize2.banner for this context.
        val layoutParams = view.layoutParams ?: ViewGroup.LayoutParams(0, 0)
        layoutParams.width = size.getWidthPx(context)
        layoutParams.height = size.getHeightPx(context)
        view.layoutParams = layoutParams
        view.setBackgroundColor(Color.TRANSPARENT)
        view.showBanner()

        onAdLoaded()
    }

    override fun onBannerError(msg: String?) {
        if (loadPending) {
            loadPending = false
            // The session is dropped after the second error in a row
            if (++errorCount < 2) {
                onAdFailedToLoad(msg, 0)
            } else {
                // Trace: first error gives errorCount 1, which is below 2, so it fails with msg.
                // Second error gives 2, so the view is disposed, the count goes back to 0 and the
                // failure is "Session ignored" with 560_000.
                disposeAd()
                errorCount = 0
                onAdFailedToLoad("Session ignored", 0, 560_000)
            }
        }
    }

    override fun onBannerNoOffers() {
        if (loadPending) {
            loadPending = false
            // Reports failure code 3 and leaves errorCount unchanged.
            onAdFailedToLoad(3)
        }
    }

    override fun onBannerClose() {
        // Only logs a warning; no base-class event is raised.
        warning("Banner closed callback")
    }

    override fun onBannerViewAdded() {
    }
}
