package ad.mediation

import android.app.Activity
import com.fyber.fairbid.internal.ActivityProvider

/**
 * Runs [onResumed] for a resumed activity whose class is listed in [classNames] and that
 * matches [predicate], then unregisters itself.
 */
class ActivityResumeWatcher(
    private val classNames: List<String>,
    private val activityProvider: ActivityProvider,
    private val onResumed: (Activity) -> Unit,
    private val predicate: (Activity) -> Boolean
) : ActivityLifecycleAdapter() {

    /**
     * Activities without a canonical name (anonymous or local classes) are ignored. Unregistering
     * after the first match makes this a one-shot watcher.
     */
    override fun onActivityResumed(activity: Activity) {
        val className = activity.javaClass.canonicalName ?: return
        if (className in classNames && predicate(activity)) {
            onResumed(activity)
            activityProvider.unregisterLifecycleCallbacks(this)
        }
    }
}
