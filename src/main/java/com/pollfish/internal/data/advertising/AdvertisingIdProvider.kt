/*
 * Reads the advertising id and the limit-ad-tracking flag, each as a Result that may be an error.
 */
package com.pollfish.internal.data.advertising

import com.pollfish.internal.core.Result

interface AdvertisingIdProvider {
    fun getAdvertisingId(): Result<String>
    fun isLimitAdTrackingEnabled(): Result<Boolean>
}
