/*
 * Serves AppLovin banners: requestAd asks the ad service for an ad by zone id or by size,
 * adReceived builds one AppLovinAdView on first use, renders the ad into it and reports success,
 * and load errors go through reportLoadError. The view is kept across loads, so later ads render
 * into the same view, and disposeAd queues its destruction on the main thread and clears it. Pause
 * and resume are forwarded to the view.
 */
package com.velvovik.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.BannerMediationAd

class AppLovinBannerAdapter(
    zone: String,
    private val sdk: AppLovinSdk
) : BannerMediationAd(zone), AppLovinAdClickListener, AppLovinAdLoadListener {

    private var adView: AppLovinAdView? = null

    override var view: AppLovinAdView?
        get() = adView
        set(value) {
            adView = value
        }

    private val adSize: AppLovinAdSize
        get() {
            // Maps sizeId 0 to BANNER and 1 to LEADER; any other id throws, which inside
            // adReceived becomes a load failure but in requestAd reaches the caller.
            return when (sizeId) {
                0 -> AppLovinAdSize.BANNER
                1 -> AppLovinAdSize.LEADER
                else -> throw Exception("Wrong size")
            }
        }

    override fun requestAd() {
        // An empty placementId loads by size alone; otherwise the zone id picks the ad.
        if (placementId.isEmpty()) {
            sdk.adService.loadNextAd(adSize, this)
        } else {
            sdk.adService.loadNextAdForZoneId(placementId, this)
        }
    }

    override fun adClicked(ad: AppLovinAd) {
        onAdClicked()
    }

    override fun adReceived(ad: AppLovinAd?) {
        // A null ad is reported as a load failure with code 0 and nothing is rendered.
        if (ad == null) {
            onAdFailedToLoad("Ad lost view", 0)
            return
        }
        try {
            var view = view
            // Only the first successful load creates the view; later loads reuse it.
            if (view == null) {
                view = AppLovinAdView(sdk, adSize, context)
                view.setAdClickListener(this)
                view.layoutParams = createLayoutParams()
                this.view = view
                view.visibility = View.VISIBLE
                // If the view is still not visible after being set VISIBLE, the load fails with
                // the extra 360000 argument and the ad is not rendered.
                if (view.visibility != View.VISIBLE) {
                    onAdFailedToLoad("Ad blocked by OS", 0, 360000)
                    return
                }
            }
            view.renderAd(ad)
            onAdLoaded()
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString(), 0)
        }
    }

    override fun failedToReceiveAd(errorCode: Int) {
        reportLoadError(this, errorCode)
    }

    override fun onDestroyMainThread(obj: Any) {
        super.onDestroyMainThread(obj)
        // Only AppLovinAdView objects are destroyed here; anything else goes just to the
        // superclass.
        if (obj is AppLovinAdView) obj.destroy()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Destruction is queued before the field is cleared, so the current view is what gets
        // destroyed.
        destroyMainThread(view)
        view = null
    }

    override fun pause() {
        // The view is paused before the superclass call and resumed after it.
        view?.pause()
        super.pause()
    }

    override fun resume() {
        super.resume()
        view?.resume()
    }

}
