/*
 * Holds an ApiService and a PollfishCache that inject sets, and builds data stores from them. Each
 * provide call constructs a new instance: the API-backed stores share the injected service, and
 * the local asset store uses the cache.
 */
package com.pollfish.internal.data

import com.pollfish.internal.data.api.ApiService
import com.pollfish.internal.data.asset.AssetApiDataStore
import com.pollfish.internal.data.asset.AssetDataStore
import com.pollfish.internal.data.asset.AssetLocalDataStore
import com.pollfish.internal.data.cache.PollfishCache
import com.pollfish.internal.data.configuration.PollfishConfigurationApiDataStore
import com.pollfish.internal.data.configuration.PollfishConfigurationDataStore

internal object DataStoreFactory {

  private lateinit var apiService: ApiService
  private lateinit var cache: PollfishCache

  /**
   * Must run before any provide method, because reading a lateinit property that was never set
   * throws UninitializedPropertyAccessException.
   */
  fun inject(
    apiService: ApiService,
    cache: PollfishCache
  ) {
    this.apiService = apiService
    this.cache = cache
  }

  fun provideAssetApiDataStore(): AssetDataStore =
    AssetApiDataStore(apiService = apiService)

  fun provideAssetLocalDataStore(): AssetDataStore =
    AssetLocalDataStore(cache = cache)

  fun providePollfishConfigurationDataStore(): PollfishConfigurationDataStore =
    PollfishConfigurationApiDataStore(apiService = apiService)
}
