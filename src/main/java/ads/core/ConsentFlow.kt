/*
 * Collects consent request settings through chained setters, each of which returns this instance.
 * Properties have private setters, so only these methods change them. Every value starts as null,
 * and each setter also accepts null to clear it.
 */
package ads.core

import android.app.Activity

/**
 * Enabled unless the caller passes false.
 */
class ConsentFlow(val isEnabled: Boolean = true) {
    var listener: FlowListener? = null
        private set
    var unitId: String? = null
        private set
    var activity: Activity? = null
        private set
    var privacyPolicyUrl: String? = null
        private set

    fun setListener(listener: FlowListener?): ConsentFlow {
        this.listener = listener
        return this
    }

    fun setUnitId(unitId: String?): ConsentFlow {
        this.unitId = unitId
        return this
    }

    fun setActivity(activity: Activity?): ConsentFlow {
        this.activity = activity
        return this
    }

    fun setPrivacyPolicyUrl(url: String?): ConsentFlow {
        this.privacyPolicyUrl = url
        return this
    }

    /**
     * Reports a failure only as an integer error code.
     */
    interface FlowListener {
        fun onErrorCode(errorCode: Int)
    }
}
