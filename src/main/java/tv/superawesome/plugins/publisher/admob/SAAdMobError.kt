/*
 * Builds AdMob AdError values under one domain. Load failures get code 1 and show failures get
 * code 2. The placement overloads put the placement id into the message.
 */
package tv.superawesome.plugins.publisher.admob

import com.google.android.gms.ads.AdError

/**
 * The AdMob errors this plugin reports.
 */
internal object SAAdMobError {
    private const val DOMAIN = "tv.superawesome.plugins.publisher.admob"
    private const val LOAD_FAILED = 1
    private const val SHOW_FAILED = 2

    /**
     * Uses the caller's message exactly as given.
     */
    fun adFailedToLoad(message: String) = AdError(LOAD_FAILED, message, DOMAIN)

    fun adFailedToLoad(placementId: Int) =
        AdError(LOAD_FAILED, "Failed to load ad for placement $placementId.", DOMAIN)

    fun adFailedToShow(placementId: Int) =
        AdError(SHOW_FAILED, "Failed to show ad for placement $placementId.", DOMAIN)
}
