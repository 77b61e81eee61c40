/*
 * Source of the survey configuration: one call turns request parameters into a Result of success
 * or error.
 */
package com.pollfish.internal.data.configuration

import com.pollfish.internal.core.Result
import com.pollfish.internal.model.PollfishConfiguration
import com.pollfish.internal.model.PollfishConfigurationRequestParams

internal interface PollfishConfigurationDataStore {
    fun fetchPollfishConfiguration(params: PollfishConfigurationRequestParams): Result<PollfishConfiguration>
}
