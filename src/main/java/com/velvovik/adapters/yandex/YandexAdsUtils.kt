/*
 * Builds Yandex ad request objects from the shared targeting options, and turns Yandex load errors
 * and impression data into MediationAgent callbacks. createRequestConfiguration and createRequest
 * apply the same age, gender and location rules and attach the same parameter map from
 * createCommonParameters. Both read AdManagerBuilder.targetingOptions at call time, so a change to
 * targeting only affects requests built after it. reportLoadError and reportRevenue are extension
 * functions, called on the agent whose load or impression they report.
 */
package com.velvovik.adapters.yandex

import com.velvovik.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import org.json.JSONObject
import mediation.AdManagerBuilder

object YandexAdsUtils {

    @JvmStatic
    fun createRequestConfiguration(
        id: String
    ): AdRequestConfiguration {
        val builder = AdRequestConfiguration.Builder(id)
        val forUser = AdManagerBuilder.targetingOptions
        // An age of zero or below counts as unset and sends no age; an age of 25 is sent as the
        // string "25".
        if (forUser.age > 0) builder.setAge(forUser.age.toString())
        // Gender codes: 1 is male, 2 is female
        if (forUser.gender == 1) {
            builder.setGender("male")
        } else if (forUser.gender == 2) {
            builder.setGender("female")
        }
        forUser.location?.let(builder::setLocation)
        builder.setParameters(createCommonParameters())
        return builder.build()
    }

    /**
     * hashMapOf returns a new map on every call, so each request gets its own copy of these
     * parameters.
     */
    private fun createCommonParameters(): HashMap<String, String> {
        return hashMapOf(
            "adapter_network_name" to "cas",
            "adapter_version" to "26.0.1.1",
            "adapter_network_sdk_version" to AdManagerBuilder.getVersion()
        )
    }

    @JvmStatic
    fun MediationAgent.reportLoadError(error: AdRequestError) {
        // Yandex codes 2, 3 and 4 each map to a fixed agent code. Only code 2 and the fallback
        // branch forward the Yandex description; codes 3 and 4 use the overload that takes only a
        // code.
        when (error.code) {
            2 -> {
                onAdFailedToLoad(
                    error.description,
                    6
                )
            }
            3 -> {
                onAdFailedToLoad(2)
            }
            4 -> {
                onAdFailedToLoad(3)
            }
            else -> {
                onAdFailedToLoad(error.description, 0)
            }
        }
    }

    @JvmStatic
    fun MediationAgent.reportRevenue(data: ImpressionData?) {
        // A missing impression still reports a revenue event, just without a value.
        if (data == null) {
            onAdRevenuePaid()
            return
        }
        try {
            if (data.rawData.isNotEmpty()) {
                // optDouble returns NaN when the key is absent or not numeric. Every path,
                // including a JSON parse failure caught below, ends in exactly one onAdRevenuePaid
                // call.
                val revenue = JSONObject(data.rawData).optDouble("revenueUSD")
                if (!revenue.isNaN()) {
                    onAdRevenuePaid(revenue, 0)
                    return
                }
            }
        } catch (e: Throwable) {
            warning(e.toString())
        }
        onAdRevenuePaid()
    }

    @JvmStatic
    fun createRequest(): AdRequest {
        val builder = AdRequest.Builder()
        val forUser = AdManagerBuilder.targetingOptions
        if (forUser.age > 0) builder.setAge(forUser.age.toString())
        if (forUser.gender == 1) {
            builder.setGender("male")
        } else if (forUser.gender == 2) {
            builder.setGender("female")
        }
        forUser.location?.let(builder::setLocation)
        builder.setParameters(createCommonParameters())
        return builder.build()
    }
}
