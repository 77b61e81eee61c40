/*
 * Wraps a loaded Yandex native ad for the SDK's own native layout. The constructor copies the ad's
 * assets into the base fields and picks a media size or a fallback image. bindView then maps the
 * SDK's views onto Yandex's binder, using the media and feedback views that createMediaView and
 * createFeedbackView made earlier. After release, bindView throws and createFeedbackView returns
 * null.
 */
package com.velvovik.adapters.yandex

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.mediation.NativeAdBase
import com.velvovik.sdk.nativead.AdNativeView
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder
import gb.DpUtils

internal class YandexNativeAd(
    ad: NativeAd,
    context: Context
) : NativeAdBase() {

    private var nativeAd: NativeAd? = ad

    init {
        ad.let {
            val assets = it.adAssets

            title = assets.title
            advertiser = assets.sponsored
            store = assets.domain
            adLabel = assets.age
            setCallToAction(assets.callToAction)
            price = assets.price
            // A warning, when present, replaces the body text; bindView later compares the body
            // text with the warning to decide which role that view gets.
            body = assets.warning ?: assets.body

            val icon = assets.icon
            if (icon != null) {
                this.icon = BitmapDrawable(context.resources, icon.bitmap)
            }

            val image = assets.image
            if (image != null) {
                this.image = BitmapDrawable(context.resources, image.bitmap)
            }

            val media = assets.media
            if (media != null) {
                isMediaAvailable = true
                aspectRatio = media.aspectRatio
                setMediaWidth(DpUtils.toDp(300f / getScreenWidth()))
            } else {
                setMediaWidth(0)
                isMediaAvailable = false
                val image = fallbackDrawable
                if (image != null) {
                    // A 600×300 fallback gives a ratio of 2.0. A zero intrinsic height gives an
                    // infinite float instead of throwing.
                    aspectRatio = image.intrinsicWidth.toFloat() / image.intrinsicHeight
                }
                isFallbackAvailable = fallbackDrawable != null
            }

            // A missing rating stays null instead of becoming zero.
            rating = assets.rating?.toDouble()
            reviewCount = assets.reviewCount
        }
    }

    override fun bindView(view: AdNativeView) {
        nativeAd?.run {
            val nativeView = NativeAdView(view.context)
            attachViews(nativeView, view)

            val builder = NativeAdViewBinder.Builder(nativeView)
                .setIconView(view.iconView)
                .setTitleView(view.headlineView)
                .setDomainView(view.storeView)
                .setCallToActionView(view.callToActionView)
                .setPriceView(view.priceView)
                .setSponsoredView(view.advertiserView)
                .setAgeView(view.adLabelView)

            // A media view is bound only when the container's first child is a Yandex MediaView,
            // as created by createMediaView.
            view.mediaView?.getChildAt(0)?.let {
                if (it is MediaView) {
                    builder.setMediaView(it)
                }
            }
            // Likewise, feedback is bound only when the first child is the ImageView made by
            // createFeedbackView.
            view.adChoicesView?.getChildAt(0)?.let {
                if (it is ImageView) {
                    builder.setFeedbackView(it)
                }
            }
            view.bodyView?.run {
                if (text == adAssets.warning) {
                    builder.setWarningView(this)
                } else {
                    builder.setBodyView(this)
                }
            }
            builder.setReviewCountView(view.reviewCountView)

            bindNativeAd(builder.build())
            nativeView.visibility = View.VISIBLE
        } ?: throw UnsupportedOperationException(
            "The ad may have already been destroyed"
        )
    }

    override fun createMediaView(context: Context): View? {
        // A MediaView is still created without media when a fallback drawable exists.
        if (!isMediaAvailable && fallbackDrawable == null) return null
        return MediaView(context)
    }

    override fun createFeedbackView(context: Context): View? {
        val config = nativeAd?.adAssets ?: return null
        if (!config.isFeedbackAvailable) return null
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER

            val density = context.resources.displayMetrics.density
            // The 15 by 20 size is scaled by screen density before passing through DpUtils.toDp.
            layoutParams = FrameLayout.LayoutParams(
                DpUtils.toDp(15f * density), DpUtils.toDp(20f * density)
            )
        }
    }

    override fun release() {
        // The event listener is detached before the reference is dropped, so the ad stops calling
        // back.
        nativeAd?.setNativeAdEventListener(null)
        nativeAd = null
    }
}
