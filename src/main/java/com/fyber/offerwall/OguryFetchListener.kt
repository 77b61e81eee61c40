/*
 * Turns Ogury ad callbacks into fetch and display outcomes for a cached Ogury ad. Loading
 * completes the fetch future with the ad. Display, click and close go to the ad's display streams,
 * and errors are routed by how far the ad has progressed.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.ogury.core.OguryError
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryAdListener
import ad.mediation.OguryCachedAd
import java.util.concurrent.atomic.AtomicBoolean

open class OguryFetchListener<Ad : OguryCachedAd>(
    private val fetchResult: SettableFuture<DisplayableFetchResult>,
    private val oguryCachedAd: Ad
) :
    OguryAdListener {
    /**
     * Set on display and never reset, so errors arriving after the ad was shown are ignored.
     */
    private val adShown = AtomicBoolean(false)

    override fun onAdLoaded() {
        fetchResult.set(DisplayableFetchResult(oguryCachedAd))
    }

    /** An error before the fetch is done fails it; one after it, before the ad was shown, fails the show. */
    override fun onAdError(error: OguryError) {
        val failure = OguryErrorMapper.toFetchFailure(error)
        if (!fetchResult.isDone) {
            fetchResult.set(DisplayableFetchResult(failure))
        } else if (!adShown.get()) {
            // A show-time error is sent as an internal display error that keeps the mapped
            // failure's message and type.
            oguryCachedAd.adDisplay.displayEventStream.sendEvent(
                DisplayResult(DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, failure.message, failure.errorType))
            )
        }
    }

    override fun onAdDisplayed() {
        adShown.set(true)
        oguryCachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    override fun onAdClicked() {
        oguryCachedAd.adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onAdClosed() {
        oguryCachedAd.adDisplay.closeListener.set(true)
    }
}
