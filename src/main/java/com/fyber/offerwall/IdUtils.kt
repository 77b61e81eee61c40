package com.fyber.offerwall

import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** The device's advertising id, as the auction sends it; looked up off the caller's thread, waited on for a bounded time. */
class IdUtils(private val context: Context, private val executor: ExecutorService) {
    class AdvertisingIdInfo(val id: String?, val limitAdTracking: Boolean)

    class AppSetIdInfo(val id: String, val scope: Int)

    /** Null when the lookup fails or takes longer than the timeout. */
    fun getAdvertisingIdInfo(timeoutMillis: Long): AdvertisingIdInfo? = runCatching {
        /**
         * Run on the executor so the caller waits at most timeoutMillis; a timeout, an interrupt
         * or a lookup error all end in null.
         */
        executor.submit(Callable {
            AdvertisingIdClient.getAdvertisingIdInfo(context).let { AdvertisingIdInfo(it.id, it.isLimitAdTrackingEnabled) }
        }).get(timeoutMillis, TimeUnit.MILLISECONDS)
    }.getOrNull()

    /** Amazon's advertising id, from the system settings; asked for on Amazon devices only. */
    val amazonDeviceId = lazy { Settings.Secure.getString(context.contentResolver, "advertising_id") }

    /**
     * Null when no advertising id came back in time.
     */
    internal fun cacheResult(timeoutMillis: Long) =
        getAdvertisingIdInfo(timeoutMillis)?.let { AdCacheRequests.CacheResult(it.id, it.limitAdTracking) }

    /**
     * The scope is sent as text; since getAppSetIdInfo always returns null, this is always null
     * too.
     */
    internal fun appSetIdRequest(timeoutMillis: Long) =
        getAppSetIdInfo(timeoutMillis)?.let { AdCacheRequests.AdRequest(it.id, it.scope.toString()) }

    /** The app set id needs Play services' app set API, which this SDK does not embed: none. */
    fun getAppSetIdInfo(timeoutMillis: Long): AppSetIdInfo? = null
}
