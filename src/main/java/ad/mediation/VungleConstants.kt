/*
 * Holds fixed adapter metadata for the Vungle network: the supported ad types, the required
 * permissions and activity, and the SDK version name. It also maps VungleException codes to
 * RequestFailure values.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Utils
import com.vungle.warren.error.VungleException
import java.util.EnumSet

object VungleConstants {
    val supportedAdTypes: EnumSet<Constants.AdType> = EnumSet.of(
        Constants.AdType.INTERSTITIAL,
        Constants.AdType.REWARDED,
        Constants.AdType.BANNER
    )
    val requiredPermissions: List<String> = listOf(
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET")
    val requiredActivities: List<String> = listOf("com.vungle.warren.ui.VungleActivity")
    /**
     * Reads VERSION_NAME from the Vungle BuildConfig class through Utils, passing "0" as the
     * default.
     */
    val sdkVersion: String = Utils.getValueWithoutInlining(
        "com.vungle.warren.BuildConfig",
        "VERSION_NAME",
        "0"
    )

    /**
     * Maps by exception code. For example, 9 gives ADAPTER_NOT_STARTED and 22 gives NETWORK_ERROR,
     * while any unlisted code, such as 35, falls to NO_FILL like 1 and 12.
     */
    fun mapToRequestFailure(e: VungleException): RequestFailure {
        return when (e.exceptionCode) {
            1, 12 -> RequestFailure.NO_FILL
            2 -> RequestFailure.UNKNOWN
            3, 4, 5, 7, 8, 10, 15, 16, 17, 18, 19, 25, 26, 27, 29, 30, 31, 32 -> RequestFailure.INTERNAL
            6, 13, 28, 34 -> RequestFailure.CONFIGURATION_ERROR
            9 -> RequestFailure.ADAPTER_NOT_STARTED
            11, 14, 20, 21, 22, 23, 24, 33 -> RequestFailure.NETWORK_ERROR
            else -> RequestFailure.NO_FILL
        }
    }
}
