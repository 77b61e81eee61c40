/*
 * Builds a device key by joining the build product name and the Android ID with an underscore. It
 * returns "unknown" when either value is null, including when the entry point has no context.
 */
package ad.mediation

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.fyber.offerwall.FairOfferWallEntryPoint

internal class DeviceInfoSupplier(private val entryPoint: FairOfferWallEntryPoint) : () -> String {
    @SuppressLint("HardwareIds")
    override fun invoke(): String {
        val product = Build.PRODUCT
        val androidIdentifier =
            entryPoint.context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
        return if (product == null || androidIdentifier == null) "unknown" else "${product}_$androidIdentifier"
    }
}
