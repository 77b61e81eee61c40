/*
 * Handles the outcome of requesting the offer wall intent. When an intent arrives and a foreground
 * activity exists, it registers an interceptor, reports success, notifies the listener and starts
 * the activity. Otherwise, and on request errors, it reports a failure and passes the mapped
 * OfferWallError to the listener.
 */
package ad.mediation

import android.content.Intent
import com.fyber.fairbid.ads.offerwall.OfferWallError
import requests.IntentResultCallback
import requests.ShowErrorType

class ShowIntentCallback(
    private val presenter: OfferWallCloseCallback,
    private val placementId: String,
    private val sdkContext: SdkContext
) : IntentResultCallback {
    override fun onIntentAvailable(intent: Intent?) {
        // The request ID is empty when the intent or its extra is missing, and is reported that
        // way.
        val requestId = intent?.getStringExtra("EXTRA_REQUEST_ID") ?: ""
        val activityProvider = sdkContext.activityProvider
        val foregroundActivity = activityProvider.foregroundActivity
        if (foregroundActivity != null) {
            // Registered before startActivity, so the interceptor is already in place when the
            // launched activity starts.
            val interceptor = OfferWallActivityInterceptor(placementId, presenter, activityProvider)
            activityProvider.addActivityInterceptor(interceptor)
            presenter.analyticsReporter.reportShowSuccess(
                presenter.startTime,
                presenter.showOptions,
                placementId,
                requestId
            )
            // The listener hears onShow before the activity is started.
            presenter.listenerRef.get().onShow(placementId)
            foregroundActivity.startActivity(intent)
        } else {
            val error = OfferWallError.NULL_CONTEXT_REFERENCE
            presenter.analyticsReporter.reportShowFailure(
                presenter.startTime,
                presenter.showOptions,
                placementId,
                requestId,
                error
            )
            presenter.listenerRef.get().onShowError(placementId, error)
        }
    }

    override fun onRequestError(error: ShowErrorType) {
        // Each ShowErrorType maps to the OfferWallError of the same name; any other value becomes
        // UNKNOWN_ERROR.
        val offerWallError = when (error) {
            ShowErrorType.DEVICE_NOT_SUPPORTED -> OfferWallError.DEVICE_NOT_SUPPORTED
            ShowErrorType.CONNECTION_ERROR -> OfferWallError.CONNECTION_ERROR
            ShowErrorType.SDK_NOT_STARTED -> OfferWallError.SDK_NOT_STARTED
            ShowErrorType.NULL_CONTEXT_REFERENCE -> OfferWallError.NULL_CONTEXT_REFERENCE
            ShowErrorType.SECURITY_TOKEN_NOT_PROVIDED -> OfferWallError.SECURITY_TOKEN_NOT_PROVIDED
            ShowErrorType.UNKNOWN_ERROR -> OfferWallError.UNKNOWN_ERROR
            else -> OfferWallError.UNKNOWN_ERROR
        }
        // No intent exists on this path, so an empty request ID is reported.
        presenter.analyticsReporter.reportShowFailure(
            presenter.startTime,
            presenter.showOptions,
            placementId,
            "",
            offerWallError
        )
        presenter.listenerRef.get().onShowError(placementId, offerWallError)
    }
}
