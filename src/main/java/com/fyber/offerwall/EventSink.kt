/*
 * Declares the two reports an analytics sink takes for a manual refresh, requested or skipped,
 * with its interval.
 */
package com.fyber.offerwall

import com.fyber.fairbid.mediation.request.MediationRequest

/**
 * Where the SDK's analytics events go.
 */
interface EventSink {
    fun reportManualRefreshRequested(mediationRequest: MediationRequest, refreshInterval: Int)

    fun reportManualRefreshSkipped(mediationRequest: MediationRequest, refreshInterval: Int)
}
