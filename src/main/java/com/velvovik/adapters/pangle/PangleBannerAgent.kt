/*
 * Loads a Pangle banner in the size chosen by sizeId and exposes its bannerView as the mediation
 * view. The loaded ad is kept in pangleAd only when PangleUtils.bindAd returns true. Only then
 * does this agent become its interaction listener and call onAdLoaded. Load errors are handed to
 * PangleUtils.handleLoadError. Disposal passes pangleAd to destroyMainThread and clears it;
 * onDestroyMainThread destroys only PAGBannerAd targets.
 */
package com.velvovik.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.velvovik.mediation.BannerMediationAd

class PangleBannerAgent(placementId: String) : BannerMediationAd(placementId),
    PAGBannerAdLoadListener, PAGBannerAdInteractionListener, PangleAdHolder {

    override var pangleAd: PangleAd? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(pangleAd)
        pangleAd = null
    }

    /**
     * The view is worked out on each read, so it is null when no ad is held or the held ad is not
     * a PAGBannerAd.
     */
    override val view: View?
        get() = (pangleAd as? PAGBannerAd)?.bannerView

    override fun requestAd() {
        // sizeId 1 gives 728x90 and 2 gives 300x250; every other value gives 320x50.
        val banner = when (sizeId) {
            1 -> PAGBannerSize.BANNER_W_728_H_90
            2 -> PAGBannerSize.BANNER_W_300_H_250
            else -> PAGBannerSize.BANNER_W_320_H_50
        }
        PAGBannerAd.loadAd(placementId, PAGBannerRequest(banner), this)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is PAGBannerAd) {
            target.destroy()
        }
    }

    override fun onAdLoaded(banner: PAGBannerAd?) {
        if (PangleUtils.bindAd(this, banner)) {
            banner?.setAdInteractionListener(this)
            onAdLoaded()
        }
    }

    override fun onError(code: Int, message: String?) {
        PangleUtils.handleLoadError(this, code, message)
    }

    // PAGBannerAdInteractionListener
    override fun onAdShowed() {
    }

    override fun onAdDismissed() {
    }
}
