/*
 * Adapts a HyBidAdView to the BannerWrapper interface by handing back the ad view itself,
 * reporting wrap-content sizes, allowing refresh and not keeping size-change listeners.
 */
package com.fyber.offerwall

import android.view.View
import com.fyber.fairbid.common.banner.BannerWrapper
import net.pubnative.lite.sdk.views.HyBidAdView

class HyBidBannerWrapper(val banner: HyBidAdView) : BannerWrapper {
    /**
     * Destroys the HyBid view at once, whatever whenSafeToDispose says, and always reports true.
     */
    override fun destroyBanner(whenSafeToDispose: Boolean) = true.also { banner.destroy() }
    // -2 is the wrap_content layout size
    override fun getAdHeight() = -2
    override fun getAdWidth() = -2
    override fun getRealBannerView(): View = banner
    override fun isUsingFullWidth() = false
    override fun isViewAvailable() = true
    override fun onBannerAttachedToView() = super.onBannerAttachedToView()
    /**
     * The listener is dropped, so size changes of the HyBid view are not passed on.
     */
    override fun setSizeChangeListener(listener: BannerWrapper.OnSizeChangeListener) = Unit
    override fun canRefresh() = true
}
