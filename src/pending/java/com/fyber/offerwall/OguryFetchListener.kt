package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryAdListener
import ad.mediation.OguryCachedAd
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listener for Ogury ads that is tied to one cached ad and one fetch result future.
 */
open class OguryFetchListener<Ad : OguryCachedAd>(
    fetchResult: SettableFuture<DisplayableFetchResult>,
    oguryCachedAd: Ad
) :
    OguryAdListener {
    /**
     * An atomic flag, so the shown state can be set from callbacks on other threads.
     */
    private val adShown = AtomicBoolean(false)

}
