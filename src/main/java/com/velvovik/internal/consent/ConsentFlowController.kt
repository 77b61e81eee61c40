/*
 * Runs one consent flow at a time. It picks a ConsentPlatform, gives it the flow's listener,
 * activity and policy URL, and tears it down when the platform reports a result. A flow arrives in
 * one of two ways. applyFlowSettings fills the pending flow and loadAutoPresent later presents it
 * on the main thread, or a caller invokes presentFlow directly. The platform field is the busy
 * marker: while it is set, new flows get status 13 and reports from other platforms are ignored.
 * Final statuses are applied to privacy on a background thread before the listener hears them.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.impl.AdsManagerImpl
import com.velvovik.internal.impl.SettingsBuilder
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.base.Threads
import ads.core.ConsentFlow
import ads.core.ConsentFlow.FlowListener

private const val TAG = "AdsSdk"

internal class ConsentFlowController {

    // Consent platform or null after finish flow
    var platform: ConsentPlatform? = null
        private set
    /**
     * Set when presentation starts and cleared by resetFlow; both the main thread and the
     * background task write it.
     */
    private var presenting: Boolean = false

    // Pending flow to present automatically, null once handled
    private var flow: ConsentFlow? = ConsentFlow()

    // Consent flow mode, 0 when the flow is forbidden
    private var status = 1

    val isPresenting: Boolean
        get() = presenting

    /**
     * Clears platform at once so a new flow can start, then in the background lets privacy turn
     * the status into the result status, notifies the listener with it and signals the privacy
     * update.
     */
    private fun resetFlow(listener: FlowListener?, status: Int) {
        this.platform = null
        this.presenting = false

        Threads.postOnBackground {
            val resultStatus = CoreServices.privacy.applyConsentFlowStatus(status)
            presenting = false
            notifyListener(listener, resultStatus)
            CoreServices.onPrivacyUpdated()
        }
    }

    @MainThread
    fun onPlatformFinished(platform: ConsentPlatform, status: Int) {
        // A report from a platform that is no longer current is dropped.
        if (this.platform != platform) return
        // When the flow is not force-shown, status 14 keeps the platform alive so it can move to
        // the next resumed activity. Status 12 with a known activity retries after 500 ms instead
        // of ending the flow.
        if (!platform.isForceShow) {
            if (status == 14) return

            when (status) {
                12 -> {
                    val activity = platform.activity
                    if (activity != null) {
                        Threads.postOnMainDelayed(500) {
                            retryShow(platform, activity)
                        }
                        return
                    }
                }
            }
        }
        // resetFlow already holds the listener it will notify, so the platform's own references
        // can be cleared.
        resetFlow(platform.listener, status)
        platform.activity = null
        platform.listener = null
    }

    private fun retryShow(platform: ConsentPlatform, activity: Activity) {
        // Retries only if the platform is still current and has not switched activity during the
        // 500 ms delay.
        if (this.platform != platform || activity != platform.activity) return
        platform.showOnActivity(activity)
    }

    fun applyFlowSettings(builder: SettingsBuilder) {
        // Settings apply only while a pending flow exists. A disabled setting removes the pending
        // flow, so loadAutoPresent then does nothing.
        val flow = flow ?: return
        val flowSettings = builder.consent ?: return

        if (flowSettings.isEnabled) {
            flowSettings.listener?.let {
                flow.setListener(it)
            }
            flowSettings.activity?.let {
                flow.setActivity(it)
            }
            flowSettings.privacyPolicyUrl?.let {
                flow.setPrivacyPolicyUrl(it)
            }
        } else {
            if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent Flow auto present disabled")
            this.flow = null
            return
        }
    }

    @WorkerThread
    fun loadAutoPresent(manager: AdsManagerImpl) {
        // status is refreshed before the pending-flow check, so a later presentFlow sees the
        // current mode even when no auto flow remains.
        status = manager.getConfig().consentFlowMode
        val flow = flow ?: return
        // The pending flow is consumed at most once, whether or not it is presented.
        this.flow = null
        if (!flow.isEnabled) return

        // In mode 0 no UI is shown: the listener gets 5 when consent is required, otherwise 4.
        if (status == 0) {
            notifyListener(
                flow.listener,
                if (CoreServices.privacy.isConsentRequired()) 5
                else 4
            )
            return
        }

        if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent Flow is presented automatically")
        // Set before posting, so isPresenting is already true in the gap before presentFlow runs
        // on the main thread.
        presenting = true
        Threads.postOnMain {
            presentAutoFlow(flow)
        }
    }

    private fun presentAutoFlow(flow: ConsentFlow) {
        presentFlow(flow, false)
    }

    fun presentFlow(flow: ConsentFlow, forceShow: Boolean) {
        this.flow = null
        // Only one platform may run, so a second flow gets 13 and the running one is left as it
        // is.
        if (platform != null) {
            notifyListener(flow.listener, 13)
            return
        }

        if (status == 0) {
            resetFlow(null, 5)
            notifyListener(
                flow.listener,
                if (CoreServices.privacy.isConsentRequired()) 5
                else 4
            )
            return
        }

        // A flow that brings its own activity is force-shown there and that activity is
        // registered. Otherwise the resumed activity is used; it may be null, and the platform
        // then waits for one.
        var activity = flow.activity
        val forceShowAll: Boolean
        if (activity == null) {
            forceShowAll = false
            activity = CoreServices.getContextService().getResumedActivity()
        } else {
            forceShowAll = true
            CoreServices.registerActivity(activity)
        }
        // The application context is enough to create a platform without a visible activity; with
        // no context at all the flow fails with 12.
        val context = activity?.applicationContext ?: CoreServices.getContextService().getContextOrNull()
        if (context == null) {
            resetFlow(null, 12)
            notifyListener(flow.listener, 12)
            return
        }

        presenting = true
        var platform: ConsentPlatform? = null

        val ump = try {
            Class.forName("com.google.android.ump.UserMessagingPlatform")
        } catch (t: Throwable) {
            null
        }
        // UMP is chosen only when its class loads and either the mode is 2 or vendor consents are
        // already stored. Otherwise, or if creating it throws, SimpleGdprPlatform is used.
        if (ump != null && (status == 2 || ConsentPreferences.hasVendorConsents())) {
            if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent flow: Google User Messaging platform")
            try {
                platform = ConsentDialogFactory.createPlatform(context)
            } catch (t: Exception) {
                // User Messaging Platform not available
            }
        }
        if (platform == null) {
            if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent flow: Simple GDPR platform")
            platform = SimpleGdprPlatform()
        }
        // forceShow becomes isCompleted. This makes both getResultStatus versions skip stored
        // results and return 0, except that SimpleGdprPlatform still returns 5 for tagged audience
        // 1.
        platform.isCompleted = forceShow
        platform.listener = flow.listener
        platform.tag = flow.privacyPolicyUrl
        platform.activity = activity
        platform.isForceShow = forceShowAll

        // Stored before getResultStatus, so the identity check in onPlatformFinished passes when
        // reportResult runs right away.
        this.platform = platform

        // 0 means UI is needed, so the platform's run is posted to the main thread; any other
        // status ends the flow at once.
        val status = platform.getResultStatus()
        if (status == 0) Threads.postOnMain(platform)
        else platform.reportResult(status)
    }

    /**
     * A flow waiting while an ad was on screen tries again once the ad closes.
     */
    fun onAdClosed() {
        // Posting the platform runs ConsentPlatform.run, which checks the activity and any
        // on-screen ad again.
        platform?.let { Threads.postOnMain(it) }
    }

    private fun notifyListener(listener: FlowListener?, status: Int) {
        // Only the debug log names the status; unnamed codes such as 10 and 14 are logged as
        // failed internal.
        if (CoreServices.isDebugMode()) Log.d(TAG, "The consent flow status: " + when (status) {
            3 -> "obtained"
            4 -> "not required"
            5 -> "unavailable"
            12 -> "failed without UI Context"
            13 -> "failed due to another dialog already shown"
            else -> "failed internal"
        })

        if (listener == null) return
        // The listener is always called on the main thread, and its exceptions are logged, not
        // thrown.
        Threads.postOnMain {
            try {
                listener.onErrorCode(status)
            } catch (t: Throwable) {
                ErrorLogger.logError(t, "The Consent Flow on dismiss listener error: ", TAG, t)
            }
        }
    }
}
