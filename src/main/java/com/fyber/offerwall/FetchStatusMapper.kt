package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.offerwall.WaterfallEvents.BannerStateType

/** The test suite's status of a finished fetch, as the waterfall posts it; null for a result without failure or fill. */
object FetchStatusMapper {
    fun map(fetchResult: FetchResult): BannerStateType? = when {
        fetchResult.isSuccess -> BannerStateType.FILL
        else -> when (fetchResult.fetchFailure?.errorType ?: return null) {
            RequestFailure.SKIPPED -> BannerStateType.SKIPPED
            RequestFailure.TIMEOUT -> BannerStateType.TIMEOUT
            else -> BannerStateType.NO_FILL
        }
    }
}
