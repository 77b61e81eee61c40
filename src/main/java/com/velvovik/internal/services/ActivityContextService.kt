/*
 * Tracks the resumed activity through application lifecycle callbacks, which are registered on
 * construction. The activity is held weakly, so a finished activity can still be collected.
 * getContext and getContextOrNull both return the application, never an activity. Resume and
 * destroy events are also passed to the consent controller's platform when one exists.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.velvovik.mediation.ContextService
import java.lang.ref.WeakReference

/**
 * Follows the application's activities to know the resumed one; hands resumes and destroys on to
 * the consent flow in progress.
 */
class ActivityContextService(
    private val application: Application,
    activity: Activity?
) : ContextService, Application.ActivityLifecycleCallbacks {

    /**
     * Starts with the activity given to the constructor, which may be null.
     */
    private var resumed = WeakReference(activity)

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun getApplication(): Application = application

    override fun getContext(): Context = application

    override fun getContextOrNull(): Context? = application

    /**
     * A finishing activity counts as none, so CoreServices.isAppPaused reports the app as paused.
     */
    override fun getResumedActivity(): Activity? = resumed.get()?.takeUnless { it.isFinishing }

    /**
     * Sets the activity directly without waiting for a lifecycle callback;
     * CoreServices.registerActivity calls this.
     */
    fun setResumedActivity(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
        CoreServices.consentController().platform?.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears the reference only when the paused activity is the one held. A late pause from an
        // old activity therefore does not clear one that has just resumed.
        if (resumed.get() == activity) resumed = WeakReference(null)
    }

    override fun onActivityDestroyed(activity: Activity) {
        CoreServices.consentController().platform?.onActivityDestroyed(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
