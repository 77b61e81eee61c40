package ad.mediation

import com.fyber.fairbid.internal.ActivityProvider

/** What the offer wall needs of the app: its activities. */
class SdkContext(val activityProvider: ActivityProvider)
