/*
 * Decides whether a programmatic fetch may go ahead: ALLOWED always permits it, and
 * NOT_WHILE_INSTANCE_SHOWN permits it only while the tracker reports that instance of that ad type
 * as not on screen. Each denial is logged.
 */
package com.fyber.fairbid.mediation.pmn

import com.fyber.fairbid.common.lifecycle.OnScreenAdTracker
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger

/** Whether a network may load an instance while one of its ads is on screen. */
enum class OnScreenFetchPolicy {
    ALLOWED,
    NOT_WHILE_INSTANCE_SHOWN;

    companion object {
        fun canFetchWhileShowing(
            policy: OnScreenFetchPolicy,
            tracker: OnScreenAdTracker,
            instanceId: String,
            adType: Constants.AdType,
            marketingName: String
        ): Boolean {
            // Under ALLOWED the short-circuit means the tracker is not consulted.
            val allowed = policy == ALLOWED || !tracker.isInstanceOnScreen(adType, instanceId)
            if (!allowed) Logger.debug("OnScreenFetchPolicy - $marketingName $instanceId is on screen")
            return allowed
        }
    }
}
