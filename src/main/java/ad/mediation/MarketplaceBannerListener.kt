/*
 * Forwards marketplace banner events: a click sends true on the cached ad's click stream, size
 * changes go to the wrapper's optional listener, and show is ignored.
 */
package ad.mediation

import banner.BannerEventListener
import com.fyber.fairbid.internal.Logger

internal class MarketplaceBannerListener(
    private val cachedBannerAd: MarketplaceCachedBannerAd,
    private val bannerWrapper: AdBannerWrapper
) : BannerEventListener {

    override fun onShow() {}

    override fun onClick() {
        Logger.debug("MarketplaceCachedBannerAd - onClick() called")
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onSizeChange(width: Int, height: Int) {
        bannerWrapper.sizeChangeListener?.onSizeChange(width, height)
    }

}
