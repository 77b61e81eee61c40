/*
 * Holds a Mintegral banner for later display. The banner size is fixed at construction from the
 * screen size, while banner and bannerContainer are mutable and set after construction. show
 * succeeds only when a banner has been set and a foreground activity exists. Otherwise it sends a
 * NOT_READY error on the same AdDisplay.
 */
package com.fyber.offerwall

import android.content.Context
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.adtransparency.interceptors.mintegral.MintegralInterceptor
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import ad.mediation.AbstractAd
import ad.mediation.ScreenUtils

class MintegralCachedBannerAd(
    val unitId: String,
    val context: Context,
    val activityProvider: ActivityProvider,
    val screenUtils: ScreenUtils,
    metadataProvider: MintegralInterceptor,
    val adDisplay: AdDisplay
) : AbstractAd() {

    var bannerContainer: FrameLayout? = null
    val bannerSize: BannerSize
    var banner: MBBannerView? = null

    init {
        // Mintegral banner size type: 3 on large screens, 4 otherwise
        val type =
            if (screenUtils.isLargeScreen) {
                3
            } else {
                4
            }
        // The width and height are passed as 0, so the type value alone selects the size.
        bannerSize = BannerSize(type, 0, 0)

    }

    /**
     * This reports true even before a banner has been set, and show handles that case.
     */
    override val isAvailable: Boolean
        get() = true

    override fun show(): AdDisplay {
        Logger.debug("MintegralCachedBannerAd - show() called")
        // The property is copied into a local so the null check stays valid for the display that
        // follows.
        val banner = banner
        val activity = activityProvider.getForegroundActivity()
        if (banner != null && activity != null) {
            MintegralBannerDisplay(banner, activityProvider, activity).let {
                adDisplay.displayEventStream.sendEvent(DisplayResult(it))
            }
        } else {
            adDisplay.displayEventStream.sendEvent(
                DisplayResult(
                    DisplayResult.Error(
                        DisplayResult.ErrorType.NOT_READY,
                        "Error when showing",
                        RequestFailure.INTERNAL
                    )
                )
            )
        }

        return adDisplay
    }


}
