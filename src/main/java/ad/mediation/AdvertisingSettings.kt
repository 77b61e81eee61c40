/*
 * Holds start options: whether the advertising ID is used, a session tag and a mute flag. Setting
 * muted pushes the new value to every pooled adapter, but only while the SDK is started or
 * starting.
 */
package ad.mediation

import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.ServiceLocator
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import mediation.StartOptions

class AdvertisingSettings(val state: FairBidState) : StartOptions {

    var advertisingIdEnabled = true
    val initialized = AtomicBoolean(true)
    var sessionTag = ""
    var pendingId: String? = null

    override fun isAdvertisingIdDisabled(): Boolean {
        return !advertisingIdEnabled
    }

    var muted by Delegates.observable(false) { _, _, newValue ->
        if (state.isFairBidSdkStartedOrStarting) {
            ServiceLocator.adapterPool.all.forEach { it.muteAdsOnStart(newValue) }
        }
    }
}
