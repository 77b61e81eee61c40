/*
 * Holds helpers shared by the AppLovin adapters: the init ad unit list that puts AppLovinAdapter
 * into MAX mode, a reflective routine that sets the SDK's mediation debugger auto-init property to
 * false, and reportLoadError, which turns AppLovin load error codes into mediation failure
 * callbacks. The reflective path reads a static property map, looks properties up by key and
 * throws NullPointerException when one is missing, leaving the caller to catch it.
 */
package com.velvovik.adapters.applovin

import com.applovin.impl.sdk.c.a_2
import com.applovin.impl.sdk.c.b_2
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.MediationAgent
import java.util.Locale

private val initAdUnitIds: MutableList<String> = ArrayList()

/**
 * Returns the mutable backing list typed as read-only, so later changes to it show through.
 */
fun getInitAdUnitIds(): List<String> = initAdUnitIds

fun AppLovinSdk.disableMediationDebuggerAutoInit() {
    val internalProperties = getInternalPropertiesMap()
    // Fails early when the internal property is missing
    getInternalProperty<Any>("mra", internalProperties)
    // Looked up after the mra check, so both keys must exist before any value is written.
    val mediationDebuggerAutoInit = getInternalProperty<Boolean>("auto_init_mediation_debugger", internalProperties)
    setCoreProperty(mediationDebuggerAutoInit, false)
}

@Suppress("UNCHECKED_CAST")
private fun getInternalPropertiesMap(): Map<String, b_2<*>> {
    val fieldName = a_2.V.a()
    fieldName.lowercase(Locale.ROOT)
    // AppLovin keeps its internal properties in a static map, read here by reflection
    val field = b_2::class.java.getDeclaredField("b")
    field.isAccessible = true
    // A null receiver reads the field as static; access is switched back off right after.
    val internalProperties = field[null]
    field.isAccessible = false
    // A missing or non-map value fails the cast and throws.
    return internalProperties as? Map<String, b_2<*>>
        ?: throw NullPointerException("Internal AppLovin properties field name mismatch")
}

@Suppress("UNCHECKED_CAST")
private fun <T> getInternalProperty(key: String, map: Map<String, b_2<*>>): b_2<T> {
    // Throws when the key is absent or its value is not that property type.
    return map[key] as? b_2<T>
        ?: throw NullPointerException("Internal AppLovin property with key [$key] not found.")
}

private fun <T> AppLovinSdk.setCoreProperty(property: b_2<T>, value: T) {
    val sdk = a()
    val coreProperties = sdk.H()
    coreProperties.a(property, value)
}

fun reportLoadError(agent: MediationAgent, errorCode: Int) {
    // Codes with fixed text report it with 0 and return; the rest map to a number for the
    // one-argument overload, e.g. 204 gives 3, -900 and -7 give 6, -1001 and -1009 give 2, and
    // unknown codes report a text that includes the code.
    val message: Int = when (errorCode) {
        204 -> 3
        -22 -> {
            agent.onAdFailedToLoad("Not initialized", 0)
            return
        }
        -200, -201, -202 -> {
            agent.onAdFailedToLoad("Device memory may be out of space", 0)
            return
        }
        -900, -7 -> 6
        -800 -> {
            agent.onAdFailedToLoad("Invalid response or wrong OS", 0)
            return
        }
        -1001 -> 2
        -1009 -> 2
        else -> {
            agent.onAdFailedToLoad("UNSPECIFIED_ERROR $errorCode", 0)
            return
        }
    }
    agent.onAdFailedToLoad(message)
}
