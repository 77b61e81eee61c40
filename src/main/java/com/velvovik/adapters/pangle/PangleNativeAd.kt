/*
 * Wraps a loaded Pangle native ad as NativeAdContent. The constructor copies the ad data's title,
 * description, button text, icon URL and media type into the content fields, and the overridden
 * factory methods hand out the SDK's own logo and media views. bindView registers the rendered
 * NativeAdView with the SDK for click tracking, so it must run before destroy: destroy drops the
 * held ad, after which bindView throws and the view factories return null.
 */
package com.velvovik.adapters.pangle

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener
import com.velvovik.mediation.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdView
import utils.ceilToInt
import java.util.ArrayList

class PangleNativeAd(
    ad: PAGNativeAd,
    private val listener: PAGNativeAdInteractionListener
) : NativeAdContent() {

    /**
     * Nullable so that destroy can release the ad; every method checks it before use.
     */
    private var nativeAd: PAGNativeAd? = ad

    init {
        val feed = ad.nativeAdData

        setTitle(feed.title)
        setBody(feed.description)
        setCallToAction(feed.buttonText)
        // A missing icon or image URL leaves the icon URI null instead of failing.
        setIconUri(feed.icon?.imageUrl?.let { Uri.parse(it) })
        setAdLabel(null)
        setVideoAd(feed.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo)
        setMinHeight(0)

        // Autoplay is on whenever the SDK supplies a media view, whatever the media type.
        setAutoPlay(feed.mediaView != null)
    }

    override fun bindView(view: NativeAdView) {
        val nativeAd = nativeAd ?: throw UnsupportedOperationException("The ad may have already been destroyed")

        val clickableViews = view.clickableViews
        val creativeViewContainer = view.mediaView
        if (creativeViewContainer != null) {
            // Only the first child of the media container is added. It goes into the view's own
            // clickable list, which is the same list passed to the SDK below.
            creativeViewContainer.getChildAt(0)?.let(clickableViews::add)
        }

        val creativeViews = ArrayList<View>()
        // The call-to-action view is registered as a creative view, separately from the clickable
        // views.
        view.callToActionView?.let(creativeViews::add)

        nativeAd.registerViewForInteraction(
            view,
            view.clickableViews,
            creativeViews,
            null,
            listener
        )
    }

    override fun createMediaView(context: Context): View? {
        val logo = nativeAd?.nativeAdData?.adLogoView ?: return null
        val density = context.resources.displayMetrics.density
        // A fixed 25 by 15 dp box is converted to pixels by screen density; at density 2 it is 50
        // by 30 pixels.
        logo.layoutParams = FrameLayout.LayoutParams(
            (density * 25).ceilToInt(), (density * 15).ceilToInt()
        )
        return logo
    }

    override fun createImageView(context: Context): View? {
        return nativeAd?.nativeAdData?.mediaView
    }

    override fun destroy() {
        nativeAd = null
    }
}
