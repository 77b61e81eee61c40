/*
 * Watches activity lifecycle events to report when the offer wall closes. Each created activity's
 * intent supplies requestId. When an OfferWallActivity is destroyed, readyFuture is completed and
 * the interceptor unregisters itself. The listener attached in init then runs on the
 * ServiceLocator executor and calls onClosed with the instance id and that requestId.
 */
package ad.mediation

import android.app.Activity
import android.os.Bundle
import com.fyber.ads.ofw.OfferWallActivity
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator

internal class OfferWallActivityInterceptor(
        private val instanceId: String?,
        ofwCallbackDispatcher: OfferWallCloseCallback,
        private val activityProvider: ActivityProvider
) : ActivityLifecycleAdapter() {

    private val callbackDispatcher: OfferWallCallback = ofwCallbackDispatcher
    private lateinit var requestId: String

    private val readyFuture: SettableFuture<Boolean> = SettableFuture.create()

    init {
        // The listener ignores the future's result and error, so completing readyFuture in any way
        // triggers the close callback.
        readyFuture.addListener({ result, error -> dispatchCallback(this, result, error) }, ServiceLocator.executor)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Runs for every activity created while registered, so the last one created sets
        // requestId. This must happen before dispatch, because reading the lateinit field earlier
        // throws.
        requestId = activity.intent.extras?.getString("EXTRA_REQUEST_ID") ?: run {
            Logger.warn("OfferWallActivityInterceptor - Unable to obtain the requestId from the activity, falling back to an empty value")
            ""
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Compares canonical class names, so only OfferWallActivity itself matches, not a subclass
        // of it.
        if (activity.javaClass.canonicalName == OfferWallActivity::class.java.canonicalName) {
            readyFuture.set(true)
            activityProvider.unregisterLifecycleCallbacks(this)
        }
    }

    companion object {
        private fun dispatchCallback(interceptor: OfferWallActivityInterceptor, result: Boolean?, error: Throwable?) {
            interceptor.callbackDispatcher.onClosed(interceptor.instanceId, interceptor.requestId)
        }
    }
}
