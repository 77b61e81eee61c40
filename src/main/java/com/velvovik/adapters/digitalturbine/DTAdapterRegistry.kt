/*
 * Swaps FairBid's network adapters for stubs and records the FairBid test suite as already
 * displayed. injectAdapters scans the adapter classes and builds each one only to learn its
 * network. It maps that network to a name through networkNames, then writes a StubNetworkAdapter
 * into NetworkAdapter.INSTANCES unless the name is in injectedNetworks. Both collections are
 * shared mutable state, so injectedNetworks must hold its names before injectAdapters runs.
 */
package com.velvovik.adapters.digitalturbine

import android.app.Activity
import android.content.Context
import android.util.Log

import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterScanner

import java.util.HashMap
import java.util.HashSet

internal object DTAdapterRegistry {

/**
 * ADMOB and GAM share the name "AdMob", so one entry in injectedNetworks spares both; a network
 * missing here gives a null name, which the set never holds, so that network is stubbed.
 */
internal val networkNames: HashMap<Network, String> = hashMapOf(
    Network.META to "Facebook",
    Network.FYBERMARKETPLACE to "DTExchange",
    Network.ADCOLONY to "AdColony",
    Network.PANGLE to "Pangle",
    Network.MINTEGRAL to "Mintegral",
    Network.VUNGLE to "Vungle",
    Network.INMOBI to "InMobi",
    Network.MYTARGET to "myTarget",
    Network.ADMOB to "AdMob",
    Network.GAM to "AdMob",
    Network.UNITYADS to "Unity"
)
internal val injectedNetworks: HashSet<String> = hashSetOf<String>()

/**
 * Writes the flag and version string into the "testsuite_preferences" file; apply() updates the
 * in-memory values at once and writes to disk in the background.
 */
internal fun markTestSuiteShown(activity: Activity) {
    activity.getSharedPreferences(
        "testsuite_preferences",
        Context.MODE_PRIVATE
    ).edit()
        .putBoolean("was_displayed", true)
        .putString("last_fairbid_version", "3.43.0")
        .apply()
}

internal fun injectAdapters(context: Context) {
    val adapters = AdapterScanner.scan()
    val activityProvider = DtActivityProvider()

    for (adapterClass in adapters) {
        try {
            // Each class must offer a (Context, ActivityProvider) constructor; one that lacks it
            // throws, is logged below and skipped, and its INSTANCES entry is left as it was.
            val adapter = adapterClass.getConstructor(
                Context::class.java,
                ActivityProvider::class.java
            ).newInstance(context, activityProvider) as NetworkAdapter
            val network = adapter.network
            val networkName = networkNames[network]
            // Networks missing from injectedNetworks get a stub adapter in place of the real one
            if (!injectedNetworks.contains(networkName)) {
                NetworkAdapter.INSTANCES[adapterClass] = StubNetworkAdapter(
                    network, context, activityProvider
                )
            }
        } catch (e: Throwable) {
            Log.e("CAS.AI", "DT Inject failed: $adapterClass", e)
        }
    }
}
}
