/*
 * Adapts an AdvertisingIdProvider to AdvertisingRepository by passing each call straight through,
 * so provider errors reach callers unchanged; the opt-out flag is the limit-ad-tracking value.
 */
package com.pollfish.internal.data.advertising

import com.pollfish.internal.core.Result
import com.pollfish.internal.domain.advertising.AdvertisingRepository

internal class AdvertisingRepositoryImpl(private val advertisingIdProvider: AdvertisingIdProvider) :
    AdvertisingRepository {

    override fun retrieveAdvertisingId(): Result<String> {
        return advertisingIdProvider.getAdvertisingId()
    }

    override fun retrieveOptOutFlag(): Result<Boolean> {
        return advertisingIdProvider.isLimitAdTrackingEnabled()
    }
}
