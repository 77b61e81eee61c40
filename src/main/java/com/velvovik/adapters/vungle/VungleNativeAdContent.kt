/*
 * Adapts a loaded Vungle NativeAd to the framework's NativeAdContent. Text fields, rating and icon
 * are copied once at construction. bindView needs a FrameLayout inside the AdChoices slot and a
 * live, playable ad. It then creates a NativeAdLayout, renders the framework view into it,
 * registers the media view, icon and clickable views with the SDK, and only then renders.
 * destroy() undoes these steps in reverse order.
 */
package com.velvovik.adapters.vungle

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdView
import com.vungle.warren.NativeAd
import com.vungle.warren.NativeAdLayout
import com.vungle.warren.ui.view.MediaView
import kotlin.math.roundToInt

class VungleNativeAdContent(ad: NativeAd): NativeAdContent() {

    private var nativeAd: NativeAd? = ad
    private var adLayout: NativeAdLayout? = null

    init {
        // Empty strings become null so empty text is never set, and the icon URI is parsed only
        // when the string is not empty.
        setTitle(ad.adTitle.ifEmpty { null })
        setBody(ad.adBodyText.ifEmpty { null })
        setCallToAction(ad.adCallToActionText.ifEmpty { null })
        setRating(ad.adStarRating)
        setAdvertiser(ad.adSponsoredText.ifEmpty { null })
        setIconUri(ad.appIcon.ifEmpty { null }?.let { Uri.parse(it) })
        setMinHeight(0)
    }

    override fun createMediaView(context: Context): View {
        return FrameLayout(context.applicationContext).apply {
            // A square of 20 dp in pixels, for example 20 × 2.75 density = 55 px.
            val size = (20 * context.resources.displayMetrics.density).roundToInt()
            layoutParams = ViewGroup.LayoutParams(size, size)
        }
    }

    override fun createImageView(context: Context): MediaView {
        return MediaView(context)
    }

    override fun bindView(view: NativeAdView) {
        // Fails once destroy() has released the ad, and also when canPlayAd() is false.
        val ad = this.nativeAd ?: throw UnsupportedOperationException("The ad may have already been destroyed")
        if (!ad.canPlayAd()) {
            throw IllegalStateException("The ad has expired")
        }

        // Only the first child of the AdChoices view is used, and it must be a FrameLayout.
        val localAdOptionsView = view.adChoicesView?.getChildAt(0) as? FrameLayout
            ?: throw NoSuchElementException("Vungle requires the AdChoicesView as FrameLayout attached to NativeAdView")
        ad.setAdOptionsRootView(localAdOptionsView)

        val adnContainer = NativeAdLayout(view.context)
        adnContainer.disableLifeCycleManagement(true)
        adLayout = adnContainer

        renderInto(adnContainer, view)

        // The MediaView already in the media slot is reused; otherwise a new one is created
        // outside the view hierarchy.
        val mediaView = view.mediaView?.getChildAt(0) as? MediaView ?: createImageView(view.context)
        // The media view is added to the list the NativeAdView returns, so it is registered as
        // clickable too.
        val clickableViews = view.clickableViews.also { it.add(mediaView) }
        ad.registerViewForInteraction(adnContainer, mediaView, view.iconView, clickableViews)

        // Rendering comes after registration, so the views are already known to the SDK.
        adnContainer.renderNativeAd()
    }

    /**
     * Unregisters the views, then finishes the layout, then destroys the ad. Clearing both fields
     * makes a repeat call do nothing and makes bindView() throw afterwards.
     */
    override fun destroy() {
        val ad = nativeAd
        ad?.unregisterView()
        adLayout?.finishNativeAd()
        ad?.destroy()
        nativeAd = null
        adLayout = null
    }
}
