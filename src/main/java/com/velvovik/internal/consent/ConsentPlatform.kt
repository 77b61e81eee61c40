/*
 * Base class for the consent UIs, run as a Runnable on the main thread. run shows the UI on the
 * held activity. It does not when that activity is missing or finishing, or when, for a flow that
 * is not force-shown, an ad is on screen; the controller posts it again after an ad closes.
 * Lifecycle callbacks move a platform that is not force-shown to the next resumed activity.
 * reportResult routes every outcome to the controller.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.util.Log
import androidx.annotation.MainThread
import com.velvovik.internal.content.AdContentState
import com.velvovik.internal.services.CoreServices
import ads.core.ConsentFlow.FlowListener

private const val TAG = "AdsSdk"

internal abstract class ConsentPlatform : Runnable {

    var activity: Activity? = null

    var tag: String? = null

    var listener: FlowListener? = null

    var isCompleted = false

    var isForceShow: Boolean = false

    abstract fun getResultStatus(): Int

    @MainThread
    override fun run() {
        val activity = activity
        if (activity == null || activity.isFinishing) {
            // A force-shown platform cannot wait for another activity, so it fails with 12; others
            // wait for onActivityResumed.
            if (isForceShow) reportResult(12)
            else if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent Flow is waiting for the Activity")
            return
        }
        // Without forceShow, the platform holds back while an ad agent is active or the activity
        // is the Google ads activity.
        if (!isForceShow && (AdContentState.currentAgent != null || activity.javaClass.name == "com.google.android.gms.ads.AdActivity")) {
            return
        }
        if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent Flow present on: " + activity.javaClass.name)
        showOnActivity(activity)
    }

    @MainThread
    abstract fun showOnActivity(activity: Activity)

    @MainThread
    open fun reportResult(status: Int) {
        CoreServices.consentController().onPlatformFinished(this, status)
    }

    @MainThread
    fun onActivityResumed(activity: Activity) {
        // A force-shown platform stays on its own activity, and resuming the same activity does
        // not show it twice.
        if (isForceShow || activity == this.activity) {
            return
        }
        this.activity = activity
        run()
    }

    @MainThread
    fun onActivityDestroyed(activity: Activity) {
        if (activity != this.activity) return
        // 14 goes out first. The controller ends a force-shown flow on it but keeps other flows,
        // which then move on to the next resumed activity.
        reportResult(14)
        if (isForceShow) return
        val nextActivity = CoreServices.getContextService().getResumedActivity()
        if (nextActivity != null && activity != nextActivity) {
            this.activity = nextActivity
            run()
        }
    }
}
