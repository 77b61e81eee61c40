package mediation

import com.fyber.fairbid.internal.Logger

/** Whether the ad metadata reporting logs its steps (with the SDK's debug logs). */
object SnoopyLog {
    /**
     * Checked on every access, so turning debug logging on or off takes effect at once.
     */
    val isEnabled: Boolean get() = Logger.isDebugEnabled()
}
