/*
 * Issues one mediation request and forwards its outcome into the caller's fetch future. First, for
 * requests that are not test-suite requests and whose placement has auto-requesting enabled, it
 * makes sure the controller's per-placement retry map holds a RetryingTask. That task reruns the
 * request through RetryMediationRequestHandler with the performAutoRequest callback. The request
 * itself is issued whether or not this retry setup happened.
 */
package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.offerwall.AdRequestInfo
import com.fyber.offerwall.RetryingTask
import java.util.concurrent.TimeUnit

class AutoRequestTask(
    val request: MediationRequest,
    val manager: MediationManager,
    val adType: Constants.AdType,
    val placementId: Int,
    val fetchResult: SettableFuture<AdRequestInfo>,
    val performAutoRequest: (ActivityProvider, MediationRequest) -> Unit
) : () -> Unit {
    override fun invoke() {

        if (!this@AutoRequestTask.request.isTestSuiteRequest()) {
            // Intervals are looked up by the task's adType and are later read as seconds, but the
            // enabled check below uses the request's own ad type and placement.
            val retryIntervals = manager.autoRequestRetryIntervals(adType)
            val autoRequestHandler = RetryMediationRequestHandler(performAutoRequest, manager)

            val autoRequestController = manager.autoRequestController
            val mediationRequest = this@AutoRequestTask.request
            val type = mediationRequest.adType
            val placementId2 = mediationRequest.placementId
            val isAutoRequestEnabled = autoRequestController.isAutoRequestEnabled(placementId2, type)
            if (isAutoRequestEnabled) {
                val scheduledRequest = Runnable { autoRequestHandler(mediationRequest) }
                var retryState = autoRequestController.retryStates[placementId2]

                // An existing retry state is reused and its backoff restarted if it was stopped
                if (retryState != null) {
                    if (retryState.resetRequested) {
                        retryState.resetRequested = false
                        retryState.backoff.reset()
                    }
                } else {
                    retryState = RetryingTask(scheduledRequest, RetryingTask.AutoRequestRetryState(retryIntervals, TimeUnit.SECONDS), manager.executor)
                }

                // Writing back is needed for a newly built state; for an existing one it stores
                // the same object again.
                autoRequestController.retryStates[placementId2] = retryState
            }
        }
        // Runs on every call, test-suite or not, and copies manager.request's result into
        // fetchResult on the manager's executor.
        FutureUtils.propagate(manager.request(this.request), fetchResult, manager.executor)
    }
}
