/*
 * Wraps a Google AdView as a BannerWrapper. Sizes are read in pixels from the view's ad size, the
 * banner always reports itself as refreshable, and a web view hook is installed once the banner is
 * attached.
 */
package com.fyber.offerwall

import android.view.View
import android.view.ViewGroup.LayoutParams
import banner.BannerViewUtils
import com.fyber.fairbid.common.banner.BannerWrapper
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class GamBannerDisplayable(val adView: AdView) : BannerWrapper {

    override fun canRefresh(): Boolean {
        return true;
    }

    /**
     * The flag is not used; the view is destroyed and true is returned in every case.
     */
    override fun destroyBanner(flag: Boolean): Boolean {
        return adView.let {
            adView.destroy()
            return true
        }
    }


    /**
     * Without an ad size, width and height fall back to WRAP_CONTENT instead of a pixel count.
     */
    override fun getAdHeight(): Int =
        adView.adSize?.getHeightInPixels(adView.context) ?: LayoutParams.WRAP_CONTENT


    override fun getAdWidth(): Int =
        adView.adSize?.getWidthInPixels(adView.context) ?: LayoutParams.WRAP_CONTENT


    override fun getRealBannerView(): View = adView

    override fun isUsingFullWidth() =  adView.adSize?.isFullWidth() ?: false


    override fun isViewAvailable() = adView != null

    override fun onBannerAttachedToView(){
        BannerViewUtils.hookWebView(this)
    }

    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener?) {
        //NOOP
    }
}
