package com.velvovik.internal

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import ads.core.AdSettings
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

    @JvmStatic
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    @JvmStatic
    fun getActivityInfo(activity: Activity): ActivityInfo =
        activity.packageManager.getActivityInfo(activity.componentName, 0)

    /**
     * Height in dp of an inline banner of the given width: 15% of the width, kept between 50 and
     * 90 dp and under maxHeight when one is given.
     */
    @JvmStatic
    fun calculateInlineHeight(context: Context, widthDp: Int, maxHeight: Int): Int {
        var height = (widthDp * 0.15f).roundToInt().coerceIn(50, 90)
        if (maxHeight > 0) height = minOf(height, maxHeight)
        return height
    }
}
