/*
 * Provides static lookups over ad network names: whether an adapter exists, the list of known
 * names, a mapping to SDK names, and a table of versions. Each call builds a fresh array or map,
 * so callers may modify the result without affecting later calls. Version keys use the same
 * display names as getNetworkNames, not the names returned by toSdkName.
 */
package ads.core

import com.velvovik.internal.services.CoreServices
import java.util.HashMap

object NetworkUtils {

    @JvmStatic
    fun isSupported(network: String): Boolean {
        // Returns true exactly when CoreServices finds a non-null adapter for the name.
        return CoreServices.findAdapter(network) != null
    }

    @JvmStatic
    fun getNetworkNames(): Array<String> {
        // Position matters because the inline comments number each slot, so inserting a name
        // shifts every later slot.
        return arrayOf(
            /* 00 */ "AdMob",
            /* 01 */ "Vungle",
            /* 02 */ "Dorlebex",
            /* 03 */ "Chartboost",
            /* 04 */ "Unity",
            /* 05 */ "AppLovin",
            /* 06 */ "SuperAwesome",
            /* 07 */ "",
            /* 08 */ "AdColony",
            /* 09 */ "Facebook",
            /* 10 */ "InMobi",
            /* 11 */ "DTExchange",
            /* 12 */ "myTarget",
            /* 13 */ "PSVTarget",
            /* 14 */ "IronSource",
            /* 15 */ "Yandex",
            /* 16 */ "HyprMX",
            /* 17 */ "",
            /* 18 */ "Smaato",
            /* 19 */ "Bigo",
            /* 20 */ "",
            /* 21 */ "",
            /* 22 */ "",
            /* 23 */ "Mintegral",
            /* 24 */ "Pangle",
        )
    }

    @JvmStatic
    fun toSdkName(net: String): String {
        // Names with no mapping come back unchanged, so an unknown name passes through as itself.
        return when (net) {
            "AdMob" -> "GoogleAds"
            "Vungle" -> "LiftoffMonetize"
            "Unity" -> "UnityAds"
            "myTarget" -> "MyTarget"
            "PSVTarget" -> "CrossPromo"
            "Facebook" -> "AudienceNetwork"
            "Yandex" -> "YandexAds"
            else -> net
        }
    }

    @JvmStatic
    fun getSdkVersions(): HashMap<String, String> {
        // Every non-empty name from getNetworkNames has exactly one entry here, keyed by that
        // display name.
        return hashMapOf(
            "AdMob" to "22.4.0.0",
            "Vungle" to "6.12.1.9",
            "Dorlebex" to "8.9.9.1",
            "Chartboost" to "9.5.0.0",
            "Unity" to "4.9.1.0",
            "AppLovin" to "11.11.3.1",
            "SuperAwesome" to "9.1.0.3",
            "AdColony" to "4.8.0.13",
            "Facebook" to "6.16.0.0",
            "InMobi" to "10.5.9.0",
            "myTarget" to "5.17.0.2",
            "PSVTarget" to "3.3.2",
            "IronSource" to "7.5.1.2",
            "Yandex" to "26.0.1.1",
            "DTExchange" to "8.2.4.1",
            "Mintegral" to "16.5.31.0",
            "Pangle" to "5.5.0.5",
            "HyprMX" to "6.2.0.0",
            "Smaato" to "22.0.2.1",
            "Bigo" to "4.1.2.1",
        )
    }

}
