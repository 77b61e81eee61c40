/*
 * Wraps one banner view for a single numeric placement in the banner mediation base class.
 * requestAd builds a new view, sets this adapter as its listener and marks it pending, so the next
 * resume calls A on it with the activity exactly once. SDK events for this placement are mapped to
 * the base class load, failure and click callbacks. disposeAd destroys the view through
 * destroyMainThread and clears the pending flag.
 */
package com.velvovik.adapters.awesome

import images.d_2
import com.velvovik.mediation.BannerMediationAd
import com.yandex.mobile.ads.nativeads.NativeAdException
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface

class SuperAwesomeBannerAdapter(
    private val placement: Int
) : BannerMediationAd(placement.toString()), SAInterface {

    private var bannerView: SABannerAd? = null

    // Set after a load request; the banner is played on the next resume
    private var showOnResume = false

    override val view: SABannerAd?
        get() = bannerView

    fun setView(value: SABannerAd?) {
        bannerView = value
    }

    override fun disposeAd() {
        super.disposeAd()
        // The banner is torn down whether or not it has been played yet.
        destroyMainThread(view)
        // Clearing the flag keeps a later resume from calling A on a view that has already been
        // destroyed.
        showOnResume = false
        setView(null)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? SABannerAd)?.m()
    }

    override fun onEvent(id: Int, event: SAEvent?) {
        // Events whose id differs from this adapter's placement are ignored.
        if (placement != id) return

        when (event) {
            SAEvent.adEmpty -> {
                onAdFailedToLoad(3)
            }
            SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> {
                onAdLoaded()
            }
            SAEvent.adFailedToLoad -> {
                onAdFailedToLoad("Load failed", 0)
            }
            SAEvent.adFailedToShow -> {
                onAdFailedToLoad("Internal", 0)
            }
            SAEvent.adClicked -> {
                onAdClicked()
            }
            else -> Unit
        }
    }

    override fun requestAd() {
        val layout = SABannerAd(findActivity()).apply {
            id = d_2.q(1000000, 1500000)
            setListener(this@SuperAwesomeBannerAdapter)
            // Test mode is set only when isDemo() is true, and this happens before y receives the
            // placement.
            if (isDemo()) setTestMode(true)
            C()
            layoutParams = createAdaptiveLayout()
            y(placement)
        }
        setView(layout)
        showOnResume = true
    }

    @Throws(NativeAdException::class)
    override fun resume() {
        super.resume()
        if (showOnResume) {
            showOnResume = false
            view?.A(findActivity())
        }
    }
}
