/*
 * Loads a Pangle native ad for a banner slot and exposes it as a banner view. requestAd starts the
 * SDK load with this object as the listener. A successful callback stores the ad through
 * PangleUtils.bindAd, then posts a task with a delay of 10 that wraps the ad in PangleNativeAd and
 * builds the view. disposeAd clears both the view and the stored ad.
 */
package com.velvovik.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.sdk.base.Threads

class PangleNativeAgent(slotId: String) : BannerMediationAd(slotId), PAGNativeAdLoadListener, PAGNativeAdInteractionListener, PangleAdHolder {

    override var pangleAd: PangleAd? = null

    private var adView: View? = null

    override fun onAdLoaded(ad: PAGNativeAd?) {
        if (PangleUtils.bindAd(this, ad)) {
            Threads.postOnMainDelayed(10) {
                // The stored ad is read again when the task runs, so a disposal during the delay
                // skips building the view.
                val nativeAd = this.pangleAd as? PAGNativeAd ?: return@postOnMainDelayed
                val feed = PangleNativeAd(nativeAd, this)
                adView = feed.createAdView(this, size)
            }
        }
    }

    /**
     * Stays null until the posted task has built the view.
     */
    override val view: View?
        get() = adView

    override fun onError(code: Int, message: String?) {
        PangleUtils.handleLoadError(this, code, message)
    }

    override fun onAdShowed() {

    }

    override fun onAdDismissed() {

    }

    override fun requestAd() {
        PAGNativeAd.loadAd(placementId, PAGNativeRequest(), this)
    }

    override fun disposeAd() {
        super.disposeAd()
        adView = null
        pangleAd = null
    }

}
