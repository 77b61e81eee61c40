/*
 * Represents a banner size in dp, plus a kind code that separates the predefined sizes (0) from
 * the computed inline sizes (2). Predefined sizes are shared companion instances. Inline sizes are
 * built from the screen width in dp or from a requested width. Pixel getters scale by display
 * density. Equality and hashing use only width and height, so an inline 320x50 equals banner.
 */
package ads.core

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import com.velvovik.internal.AdErrors
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Size of a banner ad in dp.
 * Predefined sizes:
 * @see [banner]
 * @see [leaderboard]
 * @see [mediumRectangle]
 */
class AdSize2 private constructor(
    val width: Int,
    val height: Int,
    private val kind: Int
) {

    /**
     * Get the height of the ad in device pixels.
     * @see [height]
     */
    fun getHeightPx(context: Context): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 50 dp at density 1.75
        // gives 87.5 + 0.5 = 88.
        return (height * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Get the width of the ad in device pixels.
     * @see [width]
     */
    fun getWidthPx(context: Context): Int {
        return (width * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun isFullWidth() = kind == 3

    /**
     * True for sizes created by the inline size methods.
     */
    fun isInline() = kind == 2

    /**
     * Sizes are tried from largest to smallest, and the first one that fits both dimensions wins.
     * For example, 728x250 returns mediumRectangle, 320x60 returns banner, and 300x100 returns
     * null because it is narrower than banner's 320.
     */
    fun findLargestFit(): AdSize2? {
        for (adSize in listOf(mediumRectangle, leaderboard, banner)) {
            if (width >= adSize.width && height >= adSize.height) return adSize
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (other is AdSize2) {
            return other.width == width && other.height == height
        }
        return false
    }

    override fun hashCode(): Int {
        // Built from the same two fields as equals, so equal sizes hash alike.
        return 31 * width + height
    }

    override fun toString(): String {
        return "($width, $height)"
    }

    companion object {

        @JvmField
        val banner = AdSize2(320, 50, 0)

        @JvmField
        val leaderboard = AdSize2(728, 90, 0)

        @JvmField
        val mediumRectangle = AdSize2(300, 250, 0)

        @JvmField
        val fullBanner = AdSize2(468, 60, 0)

        @JvmStatic
        fun getAdaptiveBanner(context: Context): AdSize2 {
            // Width -1 takes the full-screen-width branch of getInlineSizeWithHeight.
            return getInlineSize(context, -1)
        }

        fun getInlineSize(context: Context, width: Int): AdSize2 {
            // A maxHeight of 0 is passed on to the height calculation.
            return getInlineSizeWithHeight(context, width, 0)
        }

        fun getInlineSizeWithHeight(context: Context, width: Int, maxHeight: Int): AdSize2 {
            // Falls back to the given context when applicationContext is null.
            val appContext = context.applicationContext ?: context
            var w = width
            if (w < 0) {
                // Negative width means the full screen width
                val displayMetrics = if (appContext is Activity) {
                    DisplayMetrics().also {
                        @Suppress("DEPRECATION")
                        appContext.windowManager.defaultDisplay.getMetrics(it)
                    }
                } else appContext.resources.displayMetrics

                // Converts pixels to dp and rounds, e.g. 1080 px at density 2.625 gives 411.43,
                // which becomes 411.
                w = (displayMetrics.widthPixels / displayMetrics.density).roundToInt()
            } else {
                // never narrower than the standard banner
                w = max(w, banner.width)
            }
            // The requested maxHeight is passed through unchanged, and the result is marked with
            // the inline kind.
            val screenHeight = AdErrors.calculateInlineHeight(appContext, w, maxHeight)
            return AdSize2(w, screenHeight, 2)
        }

        fun getFixedSizeForScreen(context: Context): AdSize2 {
            with(context.resources.displayMetrics) {
                // Returns banner if the screen is at most 720 dp tall or narrower than 728 dp,
                // otherwise leaderboard. For example, a 411x891 dp phone gets banner because of
                // its width, and a 1280x800 dp screen gets leaderboard.
                return if ((heightPixels / density).roundToInt() <= 720f ||
                    (widthPixels / density).roundToInt() < leaderboard.width) {
                    banner
                } else leaderboard
            }
        }
    }
}
