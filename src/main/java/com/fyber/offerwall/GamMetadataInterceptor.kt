/*
 * Matches GAM ad metadata with requests for it, keyed by ad type and instance id, in whichever
 * order the two arrive. Storing either answers a parked callback or caches the value, and a
 * request either reads the cache or parks its callback. Separate helpers use reflection to read an
 * ad from a GAM AdActivity, an inner object of that ad, and a string from the inner object.
 */
package com.fyber.offerwall

import ad.mediation.ReflectionHelper
import ad.mediation.ScreenUtils
import ad.mediation.SynchronizedLazyProperty
import android.app.Activity
import android.util.Log
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.AbstractInterceptor
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.google.android.gms.ads.AdActivity
import java.util.LinkedHashMap
import mediation.AdConfigs
import mediation.SnoopyLog

object GamMetadataInterceptor : AbstractInterceptor() {

    override fun getNetwork(): String = Network.GAM.canonicalName

    override fun getWasInjected(): Boolean = true

    val metadataByInstance = LinkedHashMap<Pair<Constants.AdType, String>, String>()

    val pendingCallbacks = LinkedHashMap<Pair<Constants.AdType, String>, MetadataStore.MetadataCallback>()

    internal val deviceUtils: ScreenUtils by SynchronizedLazyProperty { ServiceLocator.components.deviceUtils.value }

    override fun storeMetadataForInstance(
        adType: Constants.AdType,
        instanceId: String,
        metadata: String?
    ) {
        // When metadata collection is off for GAM and this ad type, the value is dropped and no
        // waiting callback is answered.
        if (!AdConfigs.configs.metadata.forNetworkAndFormat(Network.GAM, adType)) {
            return
        }
        val key = adType to instanceId
        // A waiting callback is answered at once, with onError for null or empty metadata and
        // onSuccess otherwise; once it is removed the method returns, so the value is not cached
        // as well.
        pendingCallbacks[key]?.let { callback ->
            if (metadata.isNullOrEmpty()) {
                callback.onError(MissingMetadataException.adNotInterceptedException)
            } else {
                callback.onSuccess(MetadataReport(null, metadata))
            }
            if (pendingCallbacks.remove(key) != null) {
                return
            }
        }

        // Reached when no callback was waiting; null or empty values are not cached, so a later
        // request for this key will wait.
        if (!metadata.isNullOrEmpty()) {
            metadataByInstance[key] = metadata
        }
    }

    override fun getMetadataForInstanceInternal(
        adType: Constants.AdType,
        instanceId: String,
        metadataCallback: MetadataStore.MetadataCallback
    ) {
        val key = adType to instanceId

        val metadata = metadataByInstance[key]
        // With nothing cached, the callback is parked, replacing any earlier one for the same key,
        // until storeMetadataForInstance supplies a value.
        if (metadata.isNullOrEmpty()) {
            if (SnoopyLog.isEnabled) {
                Log.i(
                    "Snoopy",
                    "There was no metadata for $key at this time. Waiting for a callback"
                )
            }
            pendingCallbacks[key] = metadataCallback
            return
        }
        metadataCallback.onSuccess(MetadataReport(null, metadata))
        // Cached metadata stays in the map, so later requests for the key get it again; a callback
        // parked earlier for the key is discarded without being called.
        pendingCallbacks.remove(key)
    }

    /**
     * Reads, via reflection, the ad object held by a GAM [AdActivity].
     */
    fun extractGamAd(activity: Activity): Any? {
        // Anything other than a GAM AdActivity yields null without any reflection.
        if (activity !is AdActivity) {
            return null
        }

        return runCatching {
            // The second field is looked up on the superclass of the first value's class; any
            // failure along the chain is logged when SnoopyLog is enabled and gives null.
            val overlay = ReflectionHelper.getFieldValue("zza", activity)
            val adField =
                ReflectionHelper.findField(
                    overlay?.javaClass?.superclass,
                    "zza"
                )
            ReflectionHelper.getFieldValue("c", adField?.get(overlay))
        }.onFailure {
            if (SnoopyLog.isEnabled) {
                Log.e(
                    "Snoopy",
                    "GAMInterceptor - Impossible to extract data from ad",
                    it
                )
            }
        }.getOrNull()
    }

    /**
     * Reads field "d" of the given object, then field "a" of that value.
     */
    fun extractInnerAd(gamAd: Any?): Any? {
        return runCatching {
            // drill to the innermost property
            ReflectionHelper.getFieldValue("a", ReflectionHelper.getFieldValue("d", gamAd))
        }.onFailure {
            if (SnoopyLog.isEnabled) {
                Log.e(
                    "Snoopy",
                    "GAMInterceptor - Impossible to extract data from ad",
                    it
                )
            }
        }.getOrNull()
    }

    fun extractAdType(innerAd: Any?): String? {
        for (property in listOf("z", "x")) {
            try {
                // Fields are tried in the order z, then x. An exception from the lookup or the
                // cast moves on to the next field, but a null value in z is returned at once
                // without trying x.
                return ReflectionHelper.getFieldValue(property, innerAd) as String?
            } catch (e: Exception) {
                if (SnoopyLog.isEnabled) {
                    val tag = "GAMInterceptor"
                    Log.e(
                        "Snoopy",
                        "$tag - Failed to extract ad type from property $property in the webview",
                        e
                    )
                }
            }
        }
        return null
    }
}
