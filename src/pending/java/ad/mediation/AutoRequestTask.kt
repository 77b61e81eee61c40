package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.a_2
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.offerwall.j3_2
import com.fyber.offerwall.s1
import java.util.concurrent.TimeUnit

class AutoRequestTask(
    val request: MediationRequest,
    val manager: MediationManager,
    val adType: Constants.AdType,
    val placementId: Int,
    val fetchResult: SettableFuture<s1>,
    val performAutoRequest: (ActivityProvider, MediationRequest) -> Unit
) : () -> Unit {
    /**
     * Auto-request scheduling is skipped for test suite requests, but the fetch below runs in
     * every case.
     */
    override fun invoke() {

        if (!this@AutoRequestTask.request.isTestSuiteRequest()) {
            val retryIntervals = MediationManager.a(manager, adType)
            val autoRequestHandler = RetryMediationRequestHandler(performAutoRequest, manager)

            val autoRequestController = MediationManager.c(manager)
            val mediationRequest = this@AutoRequestTask.request
            val type = mediationRequest.adType
            val placementId2 = mediationRequest.placementId
            val isAutoRequestEnabled = autoRequestController.c(placementId2, type)
            if (isAutoRequestEnabled) {
                val scheduledRequest = MyTargetInterstitialAd(
                    autoRequestHandler,
                    mediationRequest,
                    autoRequestController.c.a(),
                    autoRequestController.b
                )
                // Each placement keeps one retry state, stored back after this branch, so the
                // first request for a placement registers a new one.
                var retryState = autoRequestController.f.get(placementId2)

                // An existing retry state is reused and its backoff restarted if it was stopped
                if (retryState != null) {
                    if (retryState.e) {
                        retryState.e = false
                        retryState.c.reset()
                    }
                } else {
                    // The intervals from the manager are read as seconds.
                    retryState = j3_2(scheduledRequest, j3_2.a_2(retryIntervals, TimeUnit.SECONDS), autoRequestController.b)
                }

                autoRequestController.f.put(placementId2, retryState)
            }
        }
        // This task never completes fetchResult itself; it is handed on together with the
        // request's outcome.
        val mediationRequest = manager.a(this.request, MediationManager.f(manager))
        val handler = MediationManager.g(manager)
        a_2.a(
            manager.a(handler, placementId, adType, mediationRequest),
            fetchResult,
            MediationManager.d(manager)
        )
    }
}
