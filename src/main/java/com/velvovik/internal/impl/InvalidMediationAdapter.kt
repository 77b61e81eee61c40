/*
 * Stands in for a mediation network whose adapter cannot be used: it is given state 3 and "Not
 * found" on creation, answers "Invalid" to version checks, and throws UnsupportedAdapterError when
 * initialization or a required version is requested.
 */
package com.velvovik.internal.impl

import com.velvovik.mediation.MediationNetwork
import com.velvovik.mediation.NetworkInfo
import errors.UnsupportedAdapterError

class InvalidMediationAdapter(
    net: String
) : MediationNetwork(net) {

    init {
        state = 3
        errorMessage = "Not found"
    }

    override fun getRequiredVersion(): String = throw UnsupportedAdapterError("Invalid adapter")

    override fun getVersionAndVerify(): String {
        return "Invalid"
    }

    override fun getVerifyError(): String? {
        return "Invalid"
    }

    override fun initMain() {
        throw UnsupportedAdapterError("Invalid adapter")
    }

    override fun prepareSettings(info: NetworkInfo) {

    }
}
