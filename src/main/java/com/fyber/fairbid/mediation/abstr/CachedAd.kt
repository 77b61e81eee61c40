package com.fyber.fairbid.mediation.abstr

import com.fyber.fairbid.common.lifecycle.AdDisplay

/**
 * A network's loaded ad, ready to show once.
 */
interface CachedAd {
    /**
     * isReady checks this, so a loaded ad that turns unavailable no longer counts as ready.
     */
    val isAvailable: Boolean

    /**
     * NetworkAdapter.show removes the ad before calling this, so it is called at most once per
     * loaded ad.
     */
    fun show(): AdDisplay
}
