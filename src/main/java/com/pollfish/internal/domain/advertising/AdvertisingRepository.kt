/*
 * Advertising id and opt-out lookups, each returning a Result that may fail.
 */
package com.pollfish.internal.domain.advertising

import com.pollfish.internal.core.Result

internal interface AdvertisingRepository {
    fun retrieveAdvertisingId(): Result<String>
    fun retrieveOptOutFlag(): Result<Boolean>
}
