/*
 * Works out the AdSize to request for a banner from the banner options and the screen, and turns
 * the device's Android ID into a hex MD5 hash. The two methods share no state.
 */
package com.fyber.offerwall

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics

import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.google.android.gms.ads.AdSize

import ad.mediation.ScreenUtils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object AdUtils{
    fun getBannerAdSize(
        activity: Activity,
        screenUtils: ScreenUtils,
        bannerOptions: InternalBannerOptions?
    ): AdSize =
        when {
            // MREC wins over every other option, including adaptive.
            bannerOptions?.bannerSize == BannerSize.MREC -> AdSize.MEDIUM_RECTANGLE
            else -> {
                val outMetrics = DisplayMetrics()
                val display = activity.windowManager.defaultDisplay
                display.getMetrics(outMetrics)

                val density = outMetrics.density

                val heightDisplay = activity.windowManager.defaultDisplay
                val outMetricsHeight = DisplayMetrics()
                heightDisplay.getMetrics(outMetricsHeight)

                val screenWidthPixels = outMetricsHeight.widthPixels
                // Screen width in dp. For example, 1080 px at density 2.75 gives 392 after
                // truncation. It becomes the adaptive width when the container has no width.
                val calculateDp = (screenWidthPixels / density).toInt()
                if (bannerOptions?.isAdaptive == true) {
                    // The container's pixel width divided by density is used when a container is
                    // set; otherwise the screen width in dp is used.
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        activity,
                        bannerOptions.container?.width?.div(density)?.toInt() ?: calculateDp
                    )
                } else {
                    // Non-adaptive banners get a fixed size: a leaderboard on large screens and a
                    // standard banner otherwise.
                    if (screenUtils.isLargeScreen) AdSize.LEADERBOARD else AdSize.BANNER
                }
            }
        }

    fun getHashedDeviceId(context: Context): String? {
        var id = context.contentResolver?.let { Settings.Secure.getString(it, Settings.Secure.ANDROID_ID) }
        // A missing ID or a generic device build falls back to one fixed value, so all such
        // devices get the same hash.
        if (id == null || Build.DEVICE.contains("generic")) {
            id = "emulator"
        }
        // Up to two attempts. NoSuchAlgorithmException moves on to the next attempt, and null is
        // returned if both attempts fail.
        for (i in 0..1) {
            try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(id.toByteArray())
                // %032X pads the unsigned digest to 32 uppercase hex digits, which keeps leading
                // zeros.
                return java.lang.String.format(Locale.US, "%032X", BigInteger(1, digest.digest()))
            } catch (ignored: NoSuchAlgorithmException) {
            } catch (ignored: ArithmeticException) {
                return null
            }
        }
        return null
    }
}
