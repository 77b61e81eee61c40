/*
 * Contract for controlling banner placements: show from a mediation request or from banner
 * options, and hide, destroy or manually refresh by placement id.
 */
package mediation

import android.app.Activity
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * Shows, refreshes, hides and destroys the banner placements.
 */
interface BannerManager {
    fun showBanner(activity: Activity, mediationRequest: MediationRequest)

    fun showBannerWithOptions(options: BannerOptions, activity: Activity, placementId: Int)

    fun hideBanner(placementId: Int)

    fun destroyBanner(placementId: Int)

    fun triggerManualRefresh(placementId: Int)
}
