/*
 * Screen helper: density is read once at construction, while the size checks are computed lazily
 * on first access and then cached.
 */
package ad.mediation

import android.content.Context
import android.content.res.Configuration

class ScreenUtils(val context: Context) {

    val density = context.resources.displayMetrics.density

    fun dpToPx(dp: Int): Int {
        // Rounds to the nearest pixel: at density 2.625, 10 dp gives 26.25 + 0.5 = 26.75, which
        // truncates to 26.
        return (dp * density + 0.5f).toInt()
    }

    val isLargeScreen by lazy {
        val screenLayout = context.resources.configuration.screenLayout

        screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    val isMediumRectangle by lazy {
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels

        (width == 300 && height == 250) || (height == 300 && width == 250)
    }
}
