/*
 * Loads a Vungle native ad and exposes it as a banner-style view. requestAd builds a NativeAd for
 * the placement and loads it with this listener. On load, a task posted to the main thread with a
 * 10 ms delay wraps the ad in VungleNativeAdContent and builds the view for the current size. The
 * content is kept only if a view came out of that step. Load and play errors both map through
 * VungleErrorReporter, and disposal hands the content to destroyMainThread, where
 * onDestroyMainThread destroys it.
 */
package com.velvovik.adapters.vungle

import android.view.View
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.sdk.base.Threads
import com.vungle.warren.AdConfig
import com.vungle.warren.NativeAd
import com.vungle.warren.NativeAdListener
import com.vungle.warren.error.VungleException

class VungleNativeAd(placement: String, private val adMarkup: String?) : BannerMediationAd(placement), NativeAdListener {

    private var adContent: VungleNativeAdContent? = null
    private var adView: View? = null

    override val view: View?
        get() = adView

    override fun creativeId(id: String?) {
        creativeIdentifier = id
    }

    fun setView(adView: View?) {
        this.adView = adView
    }

    override fun requestAd() {
        NativeAd(context, placementId).loadAd(AdConfig(), adMarkup, this)
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd?) {
        // A null ad is reported with code 3 and nothing is posted.
        if (nativeAd == null) {
            onAdFailedToLoad(3)
            return
        }

        Threads.postOnMainDelayed(10) {
            val wrappedAd = VungleNativeAdContent(nativeAd)
            setView(wrappedAd.createAdView(this, size))
            // When no view was built, adContent stays unset, so disposeAd() has no content to
            // destroy.
            if (view != null) {
                adContent = wrappedAd
            }
        }
    }

    override fun onAdLoadError(placement: String?, e: VungleException?) {
        with(VungleErrorReporter) {
            onAdFailedToLoad(e)
        }
    }

    override fun onAdPlayError(placement: String?, e: VungleException?) {
        with(VungleErrorReporter) {
            onAdFailedToLoad(e)
        }
    }

    override fun onAdClick(placement: String?) {
        onAdClicked()
    }

    override fun onAdLeftApplication(placement: String?) {}

    override fun onAdImpression(placement: String?) {
        onAdShown()
    }

    override fun onDestroyMainThread(ad: Any) {
        super.onDestroyMainThread(ad)
        if (ad is VungleNativeAdContent) {
            ad.destroy()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(adContent)
        adContent = null
        // The view is cleared last, after the content has been handed over for destruction.
        setView(null)
    }
}
