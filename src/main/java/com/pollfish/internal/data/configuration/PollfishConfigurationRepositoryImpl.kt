/*
 * Domain-side repository that passes each configuration request unchanged to the injected data
 * store and returns its Result as is, with no caching or mapping.
 */
package com.pollfish.internal.data.configuration

import com.pollfish.internal.domain.configuration.PollfishConfigurationRepository
import com.pollfish.internal.model.PollfishConfigurationRequestParams

internal class PollfishConfigurationRepositoryImpl(private val dataStore: PollfishConfigurationDataStore) :
    PollfishConfigurationRepository {

    override fun fetchPollfishConfiguration(params: PollfishConfigurationRequestParams) =
        dataStore.fetchPollfishConfiguration(params)
}
