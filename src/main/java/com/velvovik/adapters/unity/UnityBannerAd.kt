/*
 * Loads and shows a Unity Ads banner through BannerMediationAd. requestAd calls requestMainThread.
 * The onRequestMainThread override builds a BannerView sized from sizeId, tags the load with a
 * fresh random object id and starts it. SDK callbacks then report load, failure, click and shown
 * events. Both disposal and a failed load pass the current view to destroyMainThread, whose
 * override destroys the BannerView, and then clear the reference.
 */
package com.velvovik.adapters.unity

import com.velvovik.mediation.BannerMediationAd
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.util.UUID

class UnityBannerAd(placement: String) : BannerMediationAd(placement), BannerView.IListener {

    private var banner: BannerView? = null

    init {
        isWaitForPayments = true
    }

    override fun disposeAd() {
        super.disposeAd()
        // view must be read before banner is cleared on the next line, because the getter returns
        // banner.
        destroyMainThread(view)
        banner = null
    }

    override val view: BannerView?
        get() = banner

    override fun onBannerClick(view: BannerView?) {
        onAdClicked()
    }

    override fun onBannerFailedToLoad(view: BannerView?, info: BannerErrorInfo?) {
        destroyMainThread(view)
        banner = null
        // A null info is reported as "Unknown error" and no-fill is reported with 3. Any other
        // error passes the SDK message with 0.
        if (info == null) onAdFailedToLoad("Unknown error", 0)
        else if (info.errorCode == BannerErrorCode.NO_FILL) onAdFailedToLoad(3)
        else onAdFailedToLoad(info.errorMessage, 0)
    }

    override fun onBannerLeftApplication(view: BannerView?) {

    }

    override fun onBannerLoaded(view: BannerView?) {
        onAdLoaded()
    }

    override fun onBannerShown(view: BannerView?) {
        // Revenue is reported when the banner is shown, not when it loads.
        onAdRevenuePaid()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? BannerView)?.destroy()
    }

    override fun onRequestMainThread() {
        // sizeId 1 gives leaderboard, 2 gives 300 by 250, and any other value gives the standard
        // size.
        val size = when (sizeId) {
            1 -> UnityBannerSize.leaderboard
            2 -> UnityBannerSize(300, 250)
            else -> UnityBannerSize.standard
        }
        val banner = BannerView(findActivity(), placementId, size)
        this.banner = banner
        banner.listener = this
        // The same random id becomes both the creative identifier and the objectId of the load.
        creativeIdentifier = UUID.randomUUID().toString()
        banner.load(UnityAdsLoadOptions().also { it.objectId = creativeIdentifier })
    }

    override fun requestAd() {
        requestMainThread()
    }

}
