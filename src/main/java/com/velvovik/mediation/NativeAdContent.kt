/*
 * Holds the asset values of one native ad, such as texts, images, rating and layout hints, which
 * subclasses fill through the setters and which NativeAd2 consumers read through the overriding
 * getters. createAdView turns the content into a NativeAdView. On success it reports the load to
 * the agent on the main looper. On failure it reports an error code chosen by exception type and
 * then releases the content. Subclasses plug in media, binding and release logic by overriding
 * createMediaView, bindView and destroy.
 */
package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.MainThread

import ads.core.AdSize2
import com.velvovik.internal.AdErrors
import com.velvovik.sdk.nativead.NativeAd2
import com.velvovik.sdk.nativead.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdException

import java.util.NoSuchElementException

abstract class NativeAdContent : NativeAd2() {

    private var title: String? = null
    private var body: String? = null
    private var advertiser: String? = null
    private var icon: Drawable? = null
    private var iconUri: Uri? = null
    private var mainImage: Drawable? = null
    private var mainImageUri: Uri? = null

    private var rating: Double? = null
    private var domain: String? = null
    private var price: String? = null
    private var store: String? = null
    private var videoAd: Boolean = false
    private var warning: String? = null
    private var callToAction: String? = null
    /**
     * Defaults to 16:9 (16 / 9 ≈ 1.7778) until setAspectRatio replaces it.
     */
    private var aspectRatio = 1.777777777778f
    /**
     * Defaults to "Ad"; setAdLabel(null) makes getAdLabel return null rather than this default.
     */
    private var adLabel: String? = "Ad"
    /**
     * Unlike most accessors here, the setter and getter for this value are final.
     */
    private var minHeight = 120

    open fun setVideoAd(value: Boolean) {
        videoAd = value
    }

    open fun setAspectRatio(value: Float) {
        aspectRatio = value
    }

    fun setMinHeight(value: Int) {
        minHeight = value
    }

    open fun setTitle(value: String?) {
        title = value
    }

    open fun setIcon(value: Drawable?) {
        icon = value
    }

    open fun setIconUri(value: Uri?) {
        iconUri = value
    }

    open fun setMainImage(value: Drawable?) {
        mainImage = value
    }

    open fun setMainImageUri(value: Uri?) {
        mainImageUri = value
    }

    open fun setStore(value: String?) {
        store = value
    }

    open fun setWarning(value: String?) {
        warning = value
    }

    open fun setCallToAction(value: String?) {
        callToAction = value
    }

    open fun setRating(value: Double?) {
        rating = value
    }

    open fun setPrice(value: String?) {
        price = value
    }

    open fun setAdLabel(value: String?) {
        adLabel = value
    }

    override fun getAdLabel(): String? = adLabel

    override fun getDomain(): String? = domain

    override fun getBody(): String? = body

    override fun getAdvertiser(): String? = advertiser

    override fun getTitle(): String? = title

    override fun getIcon(): Drawable? = icon

    override fun getIconUri(): Uri? = iconUri

    override fun getStore(): String? = store

    override fun getWarning(): String? = warning

    override fun getRating(): Double? = rating

    open fun getCallToAction(): String? = callToAction

    override fun getPrice(): String? = price

    open fun isVideoAd(): Boolean = videoAd

    open fun getAspectRatio(): Float = aspectRatio

    fun getMinHeight(): Int = minHeight

    open fun getMainImage(): Drawable? = mainImage

    open fun getMainImageUri(): Uri? = mainImageUri

    open fun setDomain(value: String?) {
        domain = value
    }

    open fun setBody(value: String?) {
        body = value
    }

    open fun setAdvertiser(value: String?) {
        advertiser = value
    }

    /**
     * Called on main thread to create the media view. Returns null by default.
     */
    @MainThread
    open fun createMediaView(context: Context): View? = null

    /**
     * Called on main thread to bind the content to the given view.
     */
    @MainThread
    @Throws(NativeAdException::class)
    open fun bindView(view: NativeAdView) {}

    /**
     * Called on main thread to release the native content.
     */
    @MainThread
    open fun destroy() {}

    /**
     * Does nothing by default; subclasses may override it.
     */
    open fun setAutoPlay(value: Boolean) {
    }

    /**
     * Returns the laid-out view on success; on any exception it reports the failure, releases this
     * content and returns null.
     */
    @MainThread
    fun createAdView(agent: MediationAgent, size: AdSize2): View? {
        try {
            val adView = NativeAdView(agent.context)
            // If layout throws, the content is never attached and no load is reported.
            AdErrors.layoutNativeAd(adView, this, size)
            // The content is attached before onAdLoaded, so listeners see a fully bound view. The
            // load is reported once the agent holds the view returned here (a cached banner needs
            // its view).
            adView.nativeAd = this
            Handler(Looper.getMainLooper()).post { agent.onAdLoaded() }
            return adView
        } catch (ole: NoSuchElementException) {
            // NoSuchElementException maps to code 3, IllegalStateException to 1001 with an extra 0
            // argument, and anything else to code 0.
            agent.onAdFailedToLoad(ole.message, 3)
        } catch (ise: IllegalStateException) {
            agent.onAdFailedToLoad(ise.message, 1001, 0)
        } catch (e: Throwable) {
            agent.onAdFailedToLoad(e.message, 0)
        }
        // Reached only after a failure; an exception from destroy is merely logged, so the failure
        // already reported stands.
        try {
            destroy()
        } catch (e: Throwable) {
            agent.warning("Destroy Native content failed: $e")
        }
        return null
    }

    /**
     * Called on main thread to create an image view from the main image
     * drawable or, failing that, its URI. Returns null when neither is set.
     */
    @MainThread
    open fun createImageView(context: Context): View? {
        // The drawable wins: when both are set the URI is ignored, and only a null drawable falls
        // through to the URI branch.
        return getMainImage()?.let { drawable ->
            val view = ImageView(context)
            view.setImageDrawable(drawable)
            view
        } ?: getMainImageUri()?.let { uri ->
            ImageView(context).apply {
                // The new view is returned once it and the URI have been handed to
                // AdErrors.loadImage.
                AdErrors.loadImage(uri, this)
            }
        }
    }

    @MainThread
    fun renderInto(container: ViewGroup, toView: NativeAdView) {
        // This content is not read here; the given view is attached to container as it is.
        toView.attachToContainer(container)
    }
}
