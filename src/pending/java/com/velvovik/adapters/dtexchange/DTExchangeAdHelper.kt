/*
 * Translates DT Exchange impression and error data into MediationAgent revenue and load-failure
 * calls for the banner and fullscreen ads.
 */
package com.velvovik.adapters.dtexchange

import com.velvovik.mediation.MediationAgent
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveErrorCode.*

internal fun MediationAgent.reportRevenue(data: ImpressionData) {
    // Only a USD price is passed on with its value; any other currency reports revenue without an
    // amount.
    if (data.pricing.currency == "USD")
        onAdRevenuePaid(data.pricing.value, 0)
    else onAdRevenuePaid()
}

internal fun MediationAgent.reportLoadError(code: InneractiveErrorCode?) {
    when (code) {
        // A null code is handled like NO_FILL. For example, CONNECTION_TIMEOUT reports its own
        // text with 2, while codes not listed fall to the else branch with 0.
        null, NO_FILL -> onAdFailedToLoad(3)
        CONNECTION_TIMEOUT, CONNECTION_ERROR,
        LOAD_TIMEOUT, IN_FLIGHT_TIMEOUT -> {
            onAdFailedToLoad(code.toString(), 2)
        }
        UNKNOWN_APP_ID, INVALID_INPUT,
        ERROR_CONFIGURATION_MISMATCH, ERROR_CONFIGURATION_NO_SUCH_SPOT,
        SPOT_DISABLED, UNSUPPORTED_SPOT -> {
            onAdFailedToLoad(code.toString(), 6)
        }
        SDK_NOT_INITIALIZED, SDK_NOT_INITIALIZED_OR_CONFIG_ERROR -> {
            onAdFailedToLoad("Not initialized", 0)
        }
        else -> onAdFailedToLoad(code.toString(), 0)
    }
}
