package com.velvovik.internal.services

import com.velvovik.mediation.MediationNetwork

/**
 * Creates a network's adapter by class name: com.velvovik.adapters.<net in lower case>.<net>Adapter,
 * with a constructor taking the network name. A missing class means the network is not installed.
 */
object AdapterLoader {

    /** Networks whose adapter package is not their name in lower case (DTExchange: com.velvovik.adapters). */
    private val packages = mapOf("SuperAwesome" to "awesome.", "DTExchange" to "")

    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun loadAdapter(net: String): MediationNetwork? {
        // Example: Unity loads com.velvovik.adapters.unity.UnityAdapter, and DTExchange loads
        // com.velvovik.adapters.DTExchangeAdapter.
        val adapterClass = Class.forName("com.velvovik.adapters.${packages[net] ?: "${net.lowercase()}."}${net}Adapter")
        // A class that is not a MediationNetwork gives null.
        return adapterClass.getConstructor(String::class.java).newInstance(net) as? MediationNetwork
    }
}
