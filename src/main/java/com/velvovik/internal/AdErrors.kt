/*
 * Helpers shared by the ad code. It maps error codes to the messages shown to the app, gives the
 * first no-fill retry wait, detaches views, reads activity info, sizes inline banners and builds
 * native ad layouts. The native layout builds one horizontal row inside the NativeAdView. Each
 * created view is assigned to the matching slot property (headline, icon, body, media, call to
 * action, ad choices), so the ad view knows which child is which. Icons come from the content's
 * drawable, or are fetched by Picasso from its URI.
 */
package com.velvovik.internal

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ads.core.AdSettings
import ads.core.AdSize2
import com.squareup.picasso.Picasso
import com.velvovik.mediation.NativeAdContent
import com.velvovik.sdk.nativead.NativeAdView
import kotlin.math.roundToInt

object AdErrors {

    @JvmStatic
    fun getMessage(code: Int): String = when (code) {
        2 -> "No internet connection detected"
        3 -> "No Fill"
        4 -> "Timeout"
        6 -> "Not configured"
        1001 -> "Ad are not ready. You need to call Load ads or use one of the automatic cache mode."
        1002 -> "Manager is disabled or not initialized"
        1004 -> "Reached the limit of ad requests"
        2001 -> "Interval between impressions Ad has not yet passed."
        2002 -> "Another ad is already displayed on the screen."
        2003 -> "Application is paused, ad cannot be displayed."
        else -> "Internal error"
    }

    /**
     * The first wait, in milliseconds, after a unit finds no fill; later waits grow from it.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getNoFillErrorDelay(settings: AdSettings): Int = 10_000

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup, so it can be
     * called before re-adding a view anywhere.
     */
    @JvmStatic
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * Flags 0 requests no extra data. This throws PackageManager.NameNotFoundException when the
     * package manager does not know the activity's component.
     */
    @JvmStatic
    fun getActivityInfo(activity: Activity): ActivityInfo =
        activity.packageManager.getActivityInfo(activity.componentName, 0)

    /**
     * Height in dp of an inline banner of the given width: 15% of the width, kept between 50 and
     * 90 dp and under maxHeight when one is given.
     */
    @JvmStatic
    fun calculateInlineHeight(context: Context, widthDp: Int, maxHeight: Int): Int {
        // Examples: 320 dp gives 48, which is raised to 50; 400 dp gives 60; 728 dp gives 109.2,
        // which rounds to 109 and is lowered to 90.
        var height = (widthDp * 0.15f).roundToInt().coerceIn(50, 90)
        // A maxHeight of 0 or below means no limit. A positive maxHeight below 50 wins over the 50
        // dp floor, so maxHeight 40 gives 40.
        if (maxHeight > 0) height = minOf(height, maxHeight)
        return height
    }

    /**
     * Lays out a native ad's views in a slot of the given size: ad choices, icon, title, body,
     * media and call to action. A content without a title has nothing to show (no fill); a slot
     * lower than the content's minimum height cannot hold it.
     */
    @JvmStatic
    fun layoutNativeAd(view: NativeAdView, content: NativeAdContent, size: AdSize2) {
        val context = view.context
        // Both checks run before any view is created, so a rejected content leaves the
        // NativeAdView untouched.
        val title = content.getTitle() ?: throw NoSuchElementException("Native ad has no title")
        if (size.height < content.getMinHeight()) {
            throw IllegalStateException("Native ad needs ${content.getMinHeight()} dp, the slot has ${size.height}")
        }
        view.layoutParams = ViewGroup.LayoutParams(size.getWidthPx(context), size.getHeightPx(context))
        val row = LinearLayout(context)
        // Index -1 appends the row, which fills the whole ad view.
        view.addView(row, -1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        view.adChoicesView = FrameLayout(context).also { frame ->
            content.createMediaView(context)?.let { frame.addView(it) }
            row.addView(frame)
        }
        val icon = content.getIcon()
        val iconUri = content.getIconUri()
        if (icon != null || iconUri != null) {
            view.iconView = ImageView(context).also {
                // The drawable wins over the URI. The !! holds because this branch is entered only
                // when at least one of them is non-null.
                if (icon != null) it.setImageDrawable(icon) else loadImage(iconUri!!, it)
                // The icon is square, with each side equal to the slot height in pixels.
                row.addView(it, size.getHeightPx(context), size.getHeightPx(context))
            }
        }
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Width 0 with weight 1 makes the texts and the media frame split the width left over
        // after the ad choices frame, the icon and the button.
        row.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        view.headlineView = TextView(context).also {
            it.text = title
            texts.addView(it)
        }
        content.getBody()?.let { body ->
            view.bodyView = TextView(context).also {
                it.text = body
                texts.addView(it)
            }
        }
        // mediaView is set even when the content gives no view; it is then an empty frame.
        view.mediaView = FrameLayout(context).also { frame ->
            content.createImageView(context)?.let { frame.addView(it) }
            row.addView(frame, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        content.getCallToAction()?.let { action ->
            view.callToActionView = Button(context).also {
                it.text = action
                row.addView(it)
            }
        }
        // Only the headline, icon and call to action take clicks. listOfNotNull skips the icon and
        // the button when they were not created.
        listOfNotNull(view.headlineView, view.iconView, view.callToActionView).forEach { view.clickableViews.add(it) }
    }

    @JvmStatic
    fun loadImage(uri: Uri, view: ImageView) {
        // Picasso fetches the image off the main thread and sets it on the view when it arrives.
        Picasso.get().load(uri).into(view)
    }
}
